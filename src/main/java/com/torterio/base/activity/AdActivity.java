/*
 * Activity base that adds a banner ad and an interstitial ad on top of BaseActivity, using the
 * mobile ads library. Subclasses call initBannerAd and initInterstitialAd once their views exist,
 * because both look views up by id. The lifecycle overrides forward resume, pause and destroy to
 * the banner only when it was enabled and found, while the interstitial's listener shows or hides
 * an optional trigger button as ads load, fail or close.
 */
package com.torterio.base.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torterio.base.NS;
import com.torterio.recorder.R;

public class AdActivity extends BaseActivity {
	private final String TAG = "AdActivity";

	private boolean mBannerAdEnable = false;
	private AdView mBannerAdView;
	private InterstitialAd mInterstitialAd;
	private View mInterstitialAdBtn;

	protected void initBannerAd(boolean enable) {
		initBannerAd(enable, R.id.adView);
	}

	/**
	 * If the view is not found the banner is disabled, so the lifecycle hooks skip it; otherwise
	 * it becomes visible once an ad loads.
	 */
	protected void initBannerAd(boolean enable, int resId) {
		mBannerAdEnable = enable;
		if (mBannerAdEnable) {
			mBannerAdView = (AdView) findViewById(resId);
			if (mBannerAdView == null) {
				mBannerAdEnable = false;
			} else {
				AdRequest request = new AdRequest.Builder().build();
				mBannerAdView.loadAd(request);
				mBannerAdView.setAdListener(new AdListener() {
					public void onAdLoaded() {
						super.onAdLoaded();
						mBannerAdView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Passing false clears both references; an id of 0 means no trigger button, though the
	 * interstitial still loads.
	 */
	protected void initInterstitialAd(boolean enable, int interstitialAdBtn) {
		if (!enable) {
			mInterstitialAdBtn = null;
			mInterstitialAd = null;
		}
		else {
			if (interstitialAdBtn != 0) {
				mInterstitialAdBtn = findViewById(interstitialAdBtn);
				if (mInterstitialAdBtn != null) {
					mInterstitialAdBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping shows the ad only once one has loaded; before that the tap
							// does nothing.
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
							}
						}
					});
				}
			}

			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(NS.INTERSTITIAL_AD_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);

			mInterstitialAd.setAdListener(new AdListener() {
				// Reveals a hidden trigger button once an ad is ready to show.
				public void onAdLoaded() {
					super.onAdLoaded();
					if (mInterstitialAdBtn != null && (mInterstitialAdBtn.getVisibility() == View.INVISIBLE || mInterstitialAdBtn.getVisibility() == View.GONE)) {
						mInterstitialAdBtn.setVisibility(View.VISIBLE);
					}
				}

				// After an ad is closed a fresh one is requested, and the button is hidden until
				// onAdLoaded fires again.
				public void onAdClosed() {
					super.onAdClosed();
					if (!mInterstitialAd.isLoaded()) {
						AdRequest adRequest = new AdRequest.Builder().build();
						mInterstitialAd.loadAd(adRequest);
						if (mInterstitialAdBtn != null && mInterstitialAdBtn.getVisibility() == View.VISIBLE) {
							mInterstitialAdBtn.setVisibility(View.INVISIBLE);
						}
					}
				}

				// On a failed load the button is hidden so a tap cannot reach an ad that is not
				// there.
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					if (mInterstitialAdBtn != null && mInterstitialAdBtn.getVisibility() == View.VISIBLE) {
						mInterstitialAdBtn.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBannerAdEnable && mBannerAdView != null) {
			mBannerAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBannerAdEnable && mBannerAdView != null) {
			mBannerAdView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBannerAdEnable && mBannerAdView != null) {
			mBannerAdView.destroy();
		}
	}

}
