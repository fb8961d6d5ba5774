/*
 * Shows a recording's name, modification time, position, duration and size as plain strings in a
 * full-screen focusable popup over the given activity. The full constructor supplies the strings,
 * and the activity-only constructor leaves them null. show inflates a layout, picking a special
 * one for 240x320 displays, fills the views, and wires both the Back key and the OK button to
 * dismissPopupWindow.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class DetailsView {
	Activity mActivity;
	PopupWindow mPop;
	
	String mName;
	String mLastModified;
	String mPosition;
	String mDuration;
	String mSize;
	
	TextView mNameValue;
	TextView mLastModifiedValue;
	TextView mPositionValue;
	TextView mDurationValue;
	TextView mSizeValue;

	public DetailsView(Activity activity, String name, String lastModified,
			String position, String duration, String size) {
		mActivity = activity;
		mName = name;
		mLastModified = lastModified;
		mPosition = position;
		mDuration = duration;
		mSize = size;

		init();
	}

	public DetailsView(Activity activity) {
		mActivity = activity;
	}
	
	public void init(){
		
	}
	
	public void show(){
		View v;
		Display display = mActivity.getWindowManager().getDefaultDisplay(); 
		int recording_details_id = R.layout.recording_details;
		// Only an exact width of 240 and height of 320 picks the small layout; a 320x240 landscape
		// display still uses the default one.
		if(display.getWidth() == 240 && display.getHeight() == 320){
			recording_details_id = R.layout.recording_details_320_240;
		}
		v = mActivity.getLayoutInflater().inflate(recording_details_id, null);
		mNameValue = (TextView) v.findViewById(R.id.recording_details_name_value);
		mLastModifiedValue = (TextView) v.findViewById(R.id.recording_details_last_modified_value);
		mPositionValue = (TextView) v.findViewById(R.id.recording_details_position_value);
		mDurationValue = (TextView) v.findViewById(R.id.recording_details_duration_value);
		mSizeValue = (TextView) v.findViewById(R.id.recording_details_size_value);
		mNameValue.setText(mName);
		mLastModifiedValue.setText(mLastModified);
		mPositionValue.setText(mPosition);
		mDurationValue.setText(mDuration);
		mSizeValue.setText(mSize);
		
		// The root has to be focusable and focused for its key listener to receive Back.
		v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		boolean retval = false;
        		// Acts only on the first down event, so a held key or the matching up event does
        		// not trigger a second dismiss; returning true consumes Back.
        		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
        			switch(keyCode){
        			case KeyEvent.KEYCODE_BACK:
        				dismissPopupWindow();
        				retval = true;
        				break;
        			default:
        				break;
        			}
        		}
                return retval;
            }
        });
        Button ok_btn= (Button)v.findViewById(R.id.recording_details_sure_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dismissPopupWindow();
            	
            }
        });
        // The true argument makes the popup focusable so it takes key input; each call to show
        // builds a new popup and replaces mPop.
        mPop = new PopupWindow(v, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        mPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	private void dismissPopupWindow(){
		// Guarded so a dismiss before show, or a second dismiss, does nothing.
		if(mPop != null && mPop.isShowing()){
			mPop.dismiss();
		}
	}
}
