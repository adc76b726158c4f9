// Stand-in for the Audience Network ad SDK (an ad service): no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A blank banner of its AdSize's height, full width. */
public class AdView extends View implements Ad {

    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    /**
     * Fetches nothing and calls no listener, unlike the SDK's loadAd.
     */
    public void loadAd() {
    }

    /** Nothing is held here to release. */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
