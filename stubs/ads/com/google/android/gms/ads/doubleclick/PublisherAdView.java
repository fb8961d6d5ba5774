/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest request) {
        noFill();
    }
}
