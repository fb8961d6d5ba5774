/*
 * Shows a title, message and up to two buttons in a dialog inflated from a fixed layout, and
 * reports button taps to an optional listener. init looks up the views once, the setters fill
 * them, and setOneButtonMode hides the left button together with its divider. Each tap goes
 * through onClick by view id to a private handler that notifies the listener first and then
 * dismisses. show widens the window to 85% of the screen width after the base show.
 */
package com.torterio.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torterio.core.GlobalApplication;
import com.torterio.recorder.R;

/**
 * 自定义Message弹出框
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
	private TextView mTitleText;

	private TextView mContentText;

	private TextView mLeftButton;
	private TextView mRightButton;

	private View mButtonDivider;

	private OnMessageDialogListener mOnMessageDialogListener;

	public MessageDialog(Context context) {
		this(context, R.style.message_dialog);
		init();
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	protected MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * Must run before any setter, since every setter dereferences the view fields filled here.
	 */
	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.ns_message_dialog, null);

		mTitleText = (TextView) root.findViewById(R.id.message_dialog_title_text);
		mContentText = (TextView) root.findViewById(R.id.message_dialog_content_text);
		mLeftButton = (TextView) root.findViewById(R.id.message_dialog_left_button);
		mRightButton = (TextView) root.findViewById(R.id.message_dialog_right_button);
		mButtonDivider = root.findViewById(R.id.message_dialog_button_divider);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		setContentView(root);
	}

	/**
	 * Setting text also forces the view visible, whatever visibility the layout gave it;
	 * setContent does the same for the content view.
	 */
	public void setTitle(String title) {
		mTitleText.setText(title);
		mTitleText.setVisibility(View.VISIBLE);
	}

	public void setContent(String content) {
		mContentText.setText(content);
		mContentText.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonText(String text) {
		mLeftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		mRightButton.setText(text);
	}

	/**
	 * Passing false shows the left button and divider again.
	 */
	public void setOneButtonMode(boolean isOneButtonMode) {
		if (isOneButtonMode) {
			mLeftButton.setVisibility(View.GONE);
			mButtonDivider.setVisibility(View.GONE);
		} else {
			mLeftButton.setVisibility(View.VISIBLE);
			mButtonDivider.setVisibility(View.VISIBLE);
		}
	}

	public interface OnMessageDialogListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}

	public void setOnMessageDialogListener(OnMessageDialogListener l) {
		this.mOnMessageDialogListener = l;
	}

	/**
	 * The listener runs before dismiss, so it sees the dialog still showing; with no listener the
	 * tap only dismisses.
	 */
	private void onRightButtonClick() {
		if (mOnMessageDialogListener != null) {
			mOnMessageDialogListener.onRightButtonClick();
		}

		dismiss();
	}

	private void onLeftButtonClick() {
		if (mOnMessageDialogListener != null) {
			mOnMessageDialogListener.onLeftButtonClick();
		}

		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two button ids fall through and are ignored.
		switch (v.getId()) {
		case R.id.message_dialog_left_button:
			onLeftButtonClick();
			break;
		case R.id.message_dialog_right_button:
			onRightButtonClick();
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		// The width is changed only after the base show, and the screen width comes from the
		// application context rather than from the dialog's own context.
		super.show();
		DisplayMetrics displayMetrics = GlobalApplication.get().getContext().getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For a 1080-pixel-wide screen, 1080 * 0.85 = 918.0, giving 918; the cast drops any
		// fraction.
		lp.width = (int) (screenWidth * 0.85);
		getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
