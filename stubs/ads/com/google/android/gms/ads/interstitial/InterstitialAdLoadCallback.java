/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
