/*
 * Wraps Google Mobile Ads for one host screen: a banner view handed in by the caller, and an
 * interstitial ad created on first setup. setupBannerAd loads the banner and attaches a listener
 * that reveals it once loaded. resume, pause and destroy forward lifecycle calls to that banner
 * only. For the interstitial, setupInterstitialAd must come before loadInterstitialAd and
 * showInterstitialAd, which otherwise just log and return. Load, failure and close events are
 * relayed to the OnInterstitialAdListener given at setup.
 */
package com.torterio.recorder.presenter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torterio.base.utils.LogUtils;

public class GoogleAdPresenter {
    private static final String TAG = "GoogleAdPresenter";

    private final Context mContext;
    /**
     * Used only in log messages, to show which host set up the ads.
     */
    private String mHostTag;

    /**
     * Stays null until setupBannerAd accepts a PublisherAdView, so the lifecycle methods do
     * nothing before then.
     */
    private PublisherAdView mBannerAdView;
    private InterstitialAd mInterstitialAd;

    private OnInterstitialAdListener mOnInterstitialAdListener;

    public GoogleAdPresenter(Context context, String hostTag) {
        this.mContext = context;
        this.mHostTag = hostTag;
    }

    public void setupBannerAd(View adView) {
        LogUtils.i(TAG, "setupBannerAd --> mHostTag:" + mHostTag);
        // A view of any other type leaves mBannerAdView unchanged and no request is made.
        if(!(adView instanceof  PublisherAdView)) {
            LogUtils.i(TAG, "adView is not instanceof PublisherAdView.");
            return;
        }

        mBannerAdView = (PublisherAdView)adView;
        mBannerAdView.loadAd(new PublisherAdRequest.Builder().build());
        mBannerAdView.setAdListener(new BannerAdProcessor(mBannerAdView));
    }

    private class BannerAdProcessor extends AdListener {
        private View mBannerAdView;

        BannerAdProcessor(View adView) {
            mBannerAdView = adView;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            LogUtils.i(TAG, "BannerAdProcessor.onAdFailedToLoad --> errorCode:" + i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogUtils.i(TAG, "BannerAdProcessor.onAdLoaded");
            // The view is shown only after a successful load; a failed load leaves its visibility
            // as it was.
            mBannerAdView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtils.i(TAG, "BannerAdProcessor.onAdClicked");
        }

    }

    public void setupInterstitialAd(OnInterstitialAdListener onInterstitialAdListener) {
        LogUtils.i(TAG, "setupInterstitialAd --> mHostTag:" + mHostTag);
        // Replaced on every call. The processor reads this field when each callback fires, so the
        // latest listener gets the events, and null silences them.
        mOnInterstitialAdListener = onInterstitialAdListener;

        // The InterstitialAd is built once and reused, so repeat setup calls only swap the
        // AdListener.
        if(mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

        mInterstitialAd.setAdListener(new InterstitialAdProcessor());
    }

    public void loadInterstitialAd() {
        if(mInterstitialAd == null) {
            LogUtils.i(TAG, "return because InterstitialAd is not setup.");
            return;
        }

        // The outcome arrives later through InterstitialAdProcessor, not from this call.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     *
     * @return the mInterstitialAd has been showed ?
     */
    public boolean showInterstitialAd() {
        if(mInterstitialAd == null) {
            LogUtils.i(TAG, "return because InterstitialAd is not setup.");
            return false;
        }

        // Showing before onAdLoaded has fired returns false here. The caller can retry after
        // onInterstitialAdLoaded.
        if(!mInterstitialAd.isLoaded()) {
            LogUtils.i(TAG, "return because interstitialAd is not loaded.");
            return false;
        }

        // A true result only means show() was called; dismissal is reported later through
        // onInterstitialAdClosed.
        mInterstitialAd.show();

        return true;
    }

    /**
     * Relays SDK callbacks to the current mOnInterstitialAdListener, checking it for null each
     * time.
     */
    private class InterstitialAdProcessor extends AdListener {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            LogUtils.w(TAG, "InterstitialAdProcessor.onAdFailedToLoad --> errorCode:" + i);
            if(mOnInterstitialAdListener != null) {
                mOnInterstitialAdListener.onInterstitialAdFailedToLoad();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogUtils.i(TAG, "InterstitialAdProcessor.onAdLoaded");
            if(mOnInterstitialAdListener != null) {
                mOnInterstitialAdListener.onInterstitialAdLoaded();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtils.i(TAG, "InterstitialAdProcessor.onAdClicked");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LogUtils.i(TAG, "InterstitialAdProcessor.onAdClosed");
            if(mOnInterstitialAdListener != null) {
                mOnInterstitialAdListener.onInterstitialAdClosed();
            }
        }
    }

    public interface OnInterstitialAdListener {
        void onInterstitialAdLoaded();
        void onInterstitialAdFailedToLoad();
        void onInterstitialAdClosed();
    }

    /**
     * These lifecycle calls affect the banner only; the interstitial is not paused, resumed or
     * destroyed here.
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
