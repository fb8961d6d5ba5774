package com.torterio.recorder.ad;

import com.torterio.base.Constants;

public class AdConfig {
    private static final String BANNER_AD_ID_DEBUG = "ca-app-pub-3940256099942544/6300978111";
    private static final String BANNER_AD_ID_RELEASE = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_AD_ID_DEBUG = "ca-app-pub-3940256099942544/1033173712";
    public static final String INTERSTITIAL_AD_ID_RELEASE = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Picks the banner unit from Constants.DEBUG, so debug builds never request the release unit. The
     * release value must be replaced before shipping.
     */
    public static String getBannerAdUnitId() {
        return Constants.DEBUG ? BANNER_AD_ID_DEBUG : BANNER_AD_ID_RELEASE;
    }

    public static String getInterstitialAdUnitId() {
        return Constants.DEBUG ? INTERSTITIAL_AD_ID_DEBUG : INTERSTITIAL_AD_ID_RELEASE;
    }

}
