/*
 * Loads and manages one banner ad and one interstitial ad at a time through the Google Mobile Ads
 * SDK for a single host. setupBannerAd takes a view, attaches a listener and starts a load;
 * resume, pause and destroy then pass the host's lifecycle on to that banner. The interstitial
 * flow runs setupInterstitialAd, then loadInterstitialAd, then showInterstitialAd. The load
 * callback stores the ad, and the full-screen callback clears it once it closes or fails to show,
 * so the next load fetches a new ad.
 */
package com.torterio.recorder.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torterio.base.utils.LogUtils;

public class GoogleAdPresenter {

    private final static String TAG = "GoogleAdPresenter";
    private final Context mContext;

    /**
     * The key is kept only as mHostTag, which appears only in log lines to tell hosts apart.
     */
    public GoogleAdPresenter(Context context, String key) {
        mContext = context;
        mHostTag = key;
    }

    private AdView mBannerAdView;

    private String mHostTag;

    public void setupBannerAd(View adView) {
        LogUtils.i(TAG, "setupBannerAd --> mHostTag:" + mHostTag);
        // A view of any other type, or null, leaves mBannerAdView unset, so resume, pause and
        // destroy stay no-ops.
        if (!(adView instanceof AdView)) {
            LogUtils.i(TAG, "adView is not instanceof PublisherAdView.");
            return;
        }
        mBannerAdView = (AdView) adView;
        // The listener gets the same view so it can make the view visible once an ad arrives.
        mBannerAdView.setAdListener(new BannerAdProcessor(mBannerAdView));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mBannerAdView.loadAd(adRequest);
    }


    /**
     * Holds a loaded ad that has not been shown yet; while it is set, loadInterstitialAd does not
     * start another request.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * True from the load call until either load callback runs, so at most one request is in
     * flight.
     */
    private boolean mInterstitialAdLoading;
    public interface OnInterstitialAdListener {
        void onInterstitialAdLoaded();
        void onInterstitialAdFailedToLoad();
        void onInterstitialAdClosed();
    }

    private OnInterstitialAdListener mOnInterstitialAdListener;
    /**
     * Call this before loadInterstitialAd, because the load and full-screen callbacks call the
     * listener without checking it for null.
     */
    public void setupInterstitialAd(OnInterstitialAdListener listener) {
        LogUtils.i(TAG, "setupInterstitialAd --> mHostTag:" + mHostTag);
        mOnInterstitialAdListener = listener;
    }

    public void loadInterstitialAd() {
        LogUtils.i(TAG, "loadInterstitialAd");
        // Skips loading while an ad is already held or on its way, so repeated calls do not replace
        // an ad that has not been shown yet.
        if(mInterstitialAd == null && !mInterstitialAdLoading) {
            mInterstitialAdLoading = true;
            InterstitialAd.load(mContext, AdConfig.getInterstitialAdUnitId(), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        LogUtils.i(TAG, "loadInterstitialAd -> onAdLoaded interstitialAd:" + interstitialAd);
                        // The loading flag is cleared in both callbacks so a later
                        // loadInterstitialAd call can start a new request.
                        mInterstitialAdLoading = false;
                        mInterstitialAd = interstitialAd;
                        // Each held ad gets this callback, so dismissal or a failed show always
                        // clears mInterstitialAd and notifies the listener.
                        mInterstitialAd.setFullScreenContentCallback(new InterstitialAdProcessor());
                        mOnInterstitialAdListener.onInterstitialAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        LogUtils.i(TAG, "loadInterstitialAd -> onAdFailedToLoad  error:" + loadAdError);
                        mInterstitialAdLoading = false;
                        // With no ad held, showInterstitialAd returns false until a later load
                        // succeeds.
                        mInterstitialAd = null;
                        mOnInterstitialAdListener.onInterstitialAdFailedToLoad();
                    }
                });
        }
    }

    /**
     * Returns false when no ad is held: it was never loaded, is still loading, failed to load, or
     * was already shown and closed. True only means show was requested; the end is reported
     * through onInterstitialAdClosed.
     */
    public boolean showInterstitialAd(Activity activity) {
        if(mInterstitialAd == null) {
            LogUtils.i(TAG, "return because InterstitialAd is not setup.");
            return false;
        }
        mInterstitialAd.show(activity);
        return true;
    }

    private class InterstitialAdProcessor extends FullScreenContentCallback {

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            LogUtils.i(TAG, "InterstitialAdProcessor -> onAdFailedToShowFullScreenContent error:" + adError);
            // Failing to show and being dismissed both clear the ad and send the same
            // onInterstitialAdClosed, so the caller resumes its flow either way and must call
            // loadInterstitialAd again to get the next ad.
            mInterstitialAd = null;
            mOnInterstitialAdListener.onInterstitialAdClosed();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            LogUtils.i(TAG, "InterstitialAdProcessor -> onAdDismissedFullScreenContent");
            mInterstitialAd = null;
            mOnInterstitialAdListener.onInterstitialAdClosed();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtils.i(TAG, "InterstitialAdProcessor -> onAdClicked");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            LogUtils.i(TAG, "InterstitialAdProcessor -> onAdShowedFullScreenContent");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LogUtils.i(TAG, "InterstitialAdProcessor -> onAdShowedFullScreenContent");
        }
    }


    /**
     * Static, so it holds no reference to the presenter; it needs only the view.
     */
    private static class BannerAdProcessor extends AdListener {

        private final View mBannerAdView;

        BannerAdProcessor(View adView) {
            mBannerAdView = adView;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            LogUtils.i(TAG, "BannerAdProcessor.onAdFailedToLoad --> errorCode:" + loadAdError);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogUtils.i(TAG, "BannerAdProcessor.onAdLoaded");
            // The banner becomes visible only after a successful load; a failed load only logs and
            // leaves visibility as it was.
            mBannerAdView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtils.i(TAG, "BannerAdProcessor.onAdClicked");
        }

    }

    /**
     * Only the banner follows the host's lifecycle; a held interstitial ad is not touched by
     * resume, pause or destroy.
     */
    public void resume() {
        if(mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    public void pause() {
        if(mBannerAdView != null) {
            mBannerAdView.pause();
        }
    }

    public void destroy() {
        if(mBannerAdView != null) {
            mBannerAdView.destroy();
        }
    }
}
