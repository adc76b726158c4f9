/*
 * Launcher that starts loading the interstitial into a static field, opens the start screen and
 * finishes, so Back never returns to it.
 */
package com.ixviria.bdaysongwithname.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.ads.InterstitialAd;
import com.ixviria.bdaysongwithname.R;

import unnamed.BaseActivity;

/**
 * Launcher. Loads the interstitial that later screens show, then opens the main start screen.
 */
public class BD_SplashActivity extends BaseActivity {

    /**
     * Shared through the class with later screens. Loading continues after this screen finishes.
     */
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        startActivity(new Intent(this, BD_MainstartActivity.class));
        finish();
    }
}
