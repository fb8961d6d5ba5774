/*
 * Edits the default file-name prefix kept in the app's options. init loads the saved prefix into
 * the text field. Confirm trims the input and saves it only if NF accepts it as a file name;
 * otherwise it shows an error line. Cancel, back and a rightward swipe all leave without saving
 * through close, which also sets the exit animation.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.base.NF;

/**
 * 文件名认定页面
 */
public class DefaultNameActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener
{

	Button				mSureBtn;
	Button				mCancelBtn;
	TextView			mMessageText;
	EditText			mPrefixEdit;
	String				mOriginPrefix;

	private GestureDetector	mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_name);
		init();
	}

	public void init()
	{
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.default_filename);

		mPrefixEdit = (EditText) findViewById(R.id.default_name_edittext);
		mMessageText = (TextView) findViewById(R.id.default_name_message_textview);
		// The message line starts empty and invisible and only appears after a rejected name.
		mMessageText.setText("");
		mMessageText.setVisibility(View.INVISIBLE);

		mSureBtn = (Button) findViewById(R.id.default_name_sure_btn);
		mSureBtn.setOnClickListener(this);
		mCancelBtn = (Button) findViewById(R.id.default_name_cancel_btn);
		mCancelBtn.setOnClickListener(this);

		mOriginPrefix = NF.loadDefaultFileName(this);
		mPrefixEdit.setText(mOriginPrefix);

		mGestureDetector = new GestureDetector(this, this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.default_name_sure_btn:
			this.save();
			break;
		case R.id.default_name_cancel_btn:
			this.close();
			break;
		default:
			this.close();
		}
	}

	/** 保存默认文件名 */
	public void save()
	{
		String prefixName = this.mPrefixEdit.getText().toString().trim();
		// An empty or all-space entry leaves without saving or showing an error, so the stored
		// prefix stays as it was.
		if (prefixName.equals(""))
		{
			this.close();
			return;
		} 
		if(NF.isValidFilename(prefixName))
		{
			NF.saveOptionString(this, "pk_default_file_name", prefixName);
			NF.alert(this, R.string.operation_completed);
			this.close();
		}
		else
		{
			this.mMessageText.setText(R.string.filename_invalid);
			this.mMessageText.setVisibility(View.VISIBLE);
		}

	}

	/** 关闭 */
	public void close()
	{
		finish();
		// Runs after finish so the slide animation replaces the default exit transition.
		NF.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out); 
	}

	/** 返回键监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			this.close();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Touches that no view consumes go to the detector, which calls onFling below.
		return mGestureDetector.onTouchEvent(e);
	}

	public boolean onDown(MotionEvent e)
	{

		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		boolean hadFling = false;
		float xDistance = e1.getX() - e2.getX();
		// A negative difference means the finger moved right. For example, a start x of 100 and an
		// end x of 250 give -150, which is past the 80-pixel threshold, so the screen closes.
		if (xDistance < -80)
		{
			close();
			hadFling = true;
		}
		return hadFling;
	}

	public void onLongPress(MotionEvent e)
	{

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e)
	{

	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
