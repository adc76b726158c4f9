// Stand-in for the Audience Network ad SDK (an ad service): no network, no real ads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Starts nothing, unlike the SDK.
     */
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
