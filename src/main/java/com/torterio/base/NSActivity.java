package com.torterio.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torterio.recorder.R;

import java.lang.ref.WeakReference;

public abstract class NSActivity extends Activity {
	MyHandler mHandler = new MyHandler(this);
    boolean hasAd = false;
    private AdView adView;

	/**
	 * Holds the activity weakly so queued messages do not keep it alive. get() returns null once
	 * the activity is collected, and such a message is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<NSActivity> activityRef;

		MyHandler(NSActivity activity) {
			activityRef = new WeakReference<NSActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final NSActivity theActivity = activityRef.get();
			if (theActivity != null) {
				theActivity.ui(msg.what, msg);
			}
		}
	}

	public final void call(int what) {
		call(what, new Message());
	}

	/**
	 * Any exception from sending is dropped silently, so a failed send is not reported.
	 */
	public final void call(int what, Message msg) {
        try {
            msg.what = what;
            mHandler.sendMessage(msg);
        }
        catch(Exception ex) {

        }
	}

	public abstract void ui(int what, Message msg);

	/**
	 * Needs a layout with R.id.adView already set; hasAd turns on the lifecycle forwarding below.
	 */
	public void init_ad_view() {
        hasAd = true;
        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
	}

    /**
     * The ad view is resumed before the activity's own resume, and paused and destroyed before the
     * matching super calls.
     */
    @Override
    protected void onResume() {
        if (hasAd) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (hasAd) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (hasAd) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
