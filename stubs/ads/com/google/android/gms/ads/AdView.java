/*
 * Stand-in for the ad service's SDK (not served here): only the members this app calls. No ad ever
 * fills: every load reports a no-fill error, so the app runs its no-ad paths.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        noFill();
    }

    /** Answers a load later on the main thread, the way the service answers over the network. */
    protected void noFill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(LoadAdError.NO_FILL);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
