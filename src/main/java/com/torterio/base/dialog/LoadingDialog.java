/*
 * Builds a centered loading dialog from a fixed style and layout that touches outside it do not
 * cancel, and starts the frame animation set as its image view's background when window focus
 * changes. createDialog is the entry point and stores the newest dialog in a static field, which
 * the focus handler checks before touching the view.
 */
package com.torterio.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.torterio.recorder.R;

public class LoadingDialog extends Dialog
{
	private static LoadingDialog mLoadingDialog = null;
	private Context mContext;

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public static LoadingDialog createDialog(Context context) {
		mLoadingDialog = new LoadingDialog(context, R.style.mkit_loading_dialog);
		mLoadingDialog.setContentView(R.layout.mkit_loading_dialog);

		mLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		mLoadingDialog.setCanceledOnTouchOutside(false);

		return mLoadingDialog;
	}

	/**
	 * Starts the animation on this dialog, the one that gained focus.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		// The check reads the static field, so it passes once any dialog has been made through
		// createDialog; the view lookup itself runs against this dialog.
		if (mLoadingDialog != null) {
			ImageView imageView = (ImageView) findViewById(R.id.mkit_loading_dialog_image);

			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
		}
	}
}
