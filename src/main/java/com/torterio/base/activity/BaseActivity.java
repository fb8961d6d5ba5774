/*
 * Base activity offering an optional custom action bar, a Handler bound to the main looper, and a
 * loading dialog created once and reused. setActionBarEnable(true) must run after the layout is
 * set, because the ActionBar constructor looks up its views and calls methods on them at once. The
 * bar sends clicks back to this activity through IActionBar: back leads to onBackPressed, and the
 * right text leads to onRightTextAction, which subclasses override. Title and right-text setters
 * do nothing while no bar exists, and initActionBar is re-run on every resume.
 */
package com.torterio.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torterio.base.dialog.LoadingDialog;
import com.torterio.recorder.R;

public class BaseActivity extends Activity implements IActionBar {

	protected ActionBar mActionBar;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private LoadingDialog mLoadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Passing false leaves any bar already built in place.
	 */
	public void setActionBarEnable(boolean enable) {
		if (enable) {
			mActionBar = new ActionBar(this);
			mActionBar.setActionBarImpl(this);
		}
	}

	/**
	 * Hook run from onResume on every resume; subclasses fill the bar in here.
	 */
	protected void initActionBar() {

	}

	public void setTitle(String title) {
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
	}

	public void setTitle(int resid) {
		if (mActionBar != null) {
			mActionBar.setTitle(getString(resid));
		}
	}

	public void setBackActionEnable(boolean enable) {

	}

	public void setRightText(String text) {
		if (mActionBar != null) {
			mActionBar.setRightText(text);
		}
	}

	public void onBackAction() {
		onBackPressed();
	}

	public void onRightTextAction() {

	}

	public void setRightTextActionEnable(boolean enable) {
		if (mActionBar != null) {
			mActionBar.setRightTextActionEnable(enable);
		}
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	/**
	 * The dialog is built on the first call and reused afterwards.
	 */
	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.createDialog(this);
		}
		mLoadingDialog.show();
	}

	/**
	 * May be called from any thread; the dialog is closed on the main thread.
	 */
	public void dismissLoadingDialog() {
		// The check runs inside the posted task, so a dialog that was never created or is already
		// hidden is left alone.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initActionBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Inner class: its lookups use the enclosing activity's findViewById, so the views must be in
	 * that activity's current layout.
	 */
	class ActionBar implements View.OnClickListener {
		Activity mActivity;
		private View mRootView;
		private TextView mTitleText, mRightText;
		private View mBackView;
		private IActionBar mActionBarImpl;

		public ActionBar(Activity a) {
			mActivity = a;
			initViews();
		}

		public void setActionBarImpl(IActionBar actionBarImpl) {
			mActionBarImpl = actionBarImpl;
		}

		/**
		 * Only the back view is searched inside the bar's root, while the title and right text are
		 * looked up in the whole activity layout.
		 */
		private void initViews() {
			mRootView = findViewById(R.id.app_action_bar_view);
			mRootView.setVisibility(View.VISIBLE);

			mBackView = mRootView.findViewById(R.id.action_bar_back);
			mBackView.setOnClickListener(this);

			mTitleText = (TextView) findViewById(R.id.action_bar_title_text);

			mRightText = (TextView) findViewById(R.id.action_bar_right_text);
			mRightText.setOnClickListener(this);
		}

		private void setTitle(String title) {
			mTitleText.setText(title);
			mTitleText.setVisibility(View.VISIBLE);
		}

		private void setRightText(String text) {
			mRightText.setText(text);
			mRightText.setVisibility(View.VISIBLE);
		}

		/**
		 * Clicks are dispatched by view id, and nothing happens until setActionBarImpl has
		 * supplied a callback.
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.action_bar_back:
				if (mActionBarImpl != null) {
					mActionBarImpl.onBackAction();
				}
				break;
			case R.id.action_bar_right_text:
				if (mActionBarImpl != null) {
					mActionBarImpl.onRightTextAction();
				}
				break;
			}
		}

		/**
		 * A disabled right text does not respond to taps, so onRightTextAction is not reached.
		 */
		private void setRightTextActionEnable(boolean enable) {
			mRightText.setEnabled(enable);
		}
	}

}
