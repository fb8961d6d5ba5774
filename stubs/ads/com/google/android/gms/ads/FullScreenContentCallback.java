/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdClicked() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
