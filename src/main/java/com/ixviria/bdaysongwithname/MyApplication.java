package com.ixviria.bdaysongwithname;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Entry point for the app process. The ad SDK is initialized in every process, including the ad
 * SDK's own process.
 */
public class MyApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // Initialize the Audience Network SDK
    AudienceNetworkAds.initialize(this);

    // Nothing extra is done in the Audience Network process
      if (AudienceNetworkAds.isInAdsProcess(this)) {
      }
  }
}
