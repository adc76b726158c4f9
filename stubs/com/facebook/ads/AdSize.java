// Stand-in for the Audience Network ad SDK (an ad service): no network, no real ads.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50(50);

    /** Banner height in dp; a phone banner takes the full width. */
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
