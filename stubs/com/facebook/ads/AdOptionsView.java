// Stand-in for the Audience Network ad SDK (an ad service): no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A blank icon-sized view, 20 x 20 dp. */
public class AdOptionsView extends View {

    /**
     * Ignores both ads; the SDK's view shows the AdChoices icon for them.
     */
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}
