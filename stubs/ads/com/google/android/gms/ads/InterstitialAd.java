/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView mLoader;

    public InterstitialAd(Context context) {
        mLoader = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mLoader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        mLoader.loadAd(request);
    }

    public boolean isLoaded() {
        // Always false here, where the SDK's turns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
