// Stand-in for the Audience Network ad SDK (an ad service): no network, no real ads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Counts as loaded at once, with no fetch.
     */
    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
    }
}
