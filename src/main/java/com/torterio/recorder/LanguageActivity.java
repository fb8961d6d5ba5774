/*
 * Lets the user pick the display language from nine rows, each with a check mark, and applies the
 * choice by restarting the main screens. The stored pk_language number is loaded into both
 * mLanguage and mOriginLanguage. Tapping a row only changes mLanguage and moves the check mark.
 * The right title button saves a changed choice and rebuilds MainTabActivity, while the left
 * button, back and a rightward swipe leave without saving.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.base.NF;

/**
 * 语言页面
 */
public class LanguageActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener
{
	LinearLayout	mEnglish;
	LinearLayout	mSChinese;
	LinearLayout	mTChinese;	
	LinearLayout	mPortuguese;	
	LinearLayout	mSpanish;	
	LinearLayout	mGerman;	
	LinearLayout	mRussian;	
	LinearLayout	mFrench;	
	LinearLayout	mAuto;	

	ImageView		mEnglishCheck;
	ImageView		mSChineseCheck;
	ImageView		mTChineseCheck;
	ImageView		mPortugueseCheck;
	ImageView		mSpanishCheck;
	ImageView		mGermanCheck;
	ImageView		mRussianCheck;
	ImageView		mFrenchCheck;
	ImageView		mAutoCheck;

	GestureDetector	mGestureDetector;

	/**
	 * Holds the value loaded at start; restart compares against it to skip saving and restarting
	 * when nothing changed.
	 */
	int				mOriginLanguage;
	int				mLanguage;

	Button mBackButton;
	Button mSaveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		init();
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.language);
		this.mBackButton = (Button) this.findViewById(R.id.title_left_button);	
		this.mBackButton.setVisibility(Button.VISIBLE);
		// The left title button leaves and discards the pending choice.
		this.mBackButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				close();
			}
		});
		this.mSaveButton = (Button) this.findViewById(R.id.title_right_button);	
		this.mSaveButton.setVisibility(Button.VISIBLE);
		// The right title button commits the choice through restart.
		this.mSaveButton.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				restart();
			}
		});
		this.mEnglish = (LinearLayout) this.findViewById(R.id.language_english);
		this.mSChinese = (LinearLayout) this.findViewById(R.id.language_chinese_sc);
		this.mTChinese = (LinearLayout) this.findViewById(R.id.language_chinese_tc);
		this.mPortuguese = (LinearLayout) this.findViewById(R.id.language_portuguese);
		this.mSpanish = (LinearLayout) this.findViewById(R.id.language_spanish);
		this.mGerman = (LinearLayout) this.findViewById(R.id.language_german);
		this.mRussian = (LinearLayout) this.findViewById(R.id.language_russian);
		this.mFrench = (LinearLayout) this.findViewById(R.id.language_french);
		this.mAuto = (LinearLayout) this.findViewById(R.id.language_auto);
		
		this.mEnglish.setOnClickListener(this);
		this.mSChinese.setOnClickListener(this);
		this.mTChinese.setOnClickListener(this);
		this.mPortuguese.setOnClickListener(this);
		this.mSpanish.setOnClickListener(this);
		this.mGerman.setOnClickListener(this);
		this.mRussian.setOnClickListener(this);
		this.mFrench.setOnClickListener(this);
		this.mAuto.setOnClickListener(this);
		
		this.mEnglishCheck = (ImageView) this.findViewById(R.id.language_english_check);
		this.mSChineseCheck = (ImageView) this.findViewById(R.id.language_chinese_sc_check);
		this.mTChineseCheck = (ImageView) this.findViewById(R.id.language_chinese_tc_check);
		this.mPortugueseCheck = (ImageView) this.findViewById(R.id.language_portuguese_check);
		this.mSpanishCheck = (ImageView) this.findViewById(R.id.language_spanish_check);
		this.mGermanCheck = (ImageView) this.findViewById(R.id.language_german_check);
		this.mRussianCheck = (ImageView) this.findViewById(R.id.language_russian_check);
		this.mFrenchCheck = (ImageView) this.findViewById(R.id.language_french_check);
		this.mAutoCheck = (ImageView) this.findViewById(R.id.language_auto_check);
		
		// The stored value picks the first check mark; any number outside 0 to 8 reaches the
		// default branch in select and marks the auto row.
		mLanguage = NF.loadOptionInt(this, "pk_language");
		mOriginLanguage = mLanguage;
		select(mLanguage);

		mGestureDetector = new GestureDetector(this, this);
	}

	public void select(int language)
	{
		// All marks are hidden first so that exactly one is visible after the switch, since every
		// branch shows one.
		mAutoCheck.setVisibility(ImageView.INVISIBLE);
		mEnglishCheck.setVisibility(ImageView.INVISIBLE);
		mSChineseCheck.setVisibility(ImageView.INVISIBLE);
		mTChineseCheck.setVisibility(ImageView.INVISIBLE);
		mPortugueseCheck.setVisibility(ImageView.INVISIBLE);
		mSpanishCheck.setVisibility(ImageView.INVISIBLE);
		mGermanCheck.setVisibility(ImageView.INVISIBLE);
		mRussianCheck.setVisibility(ImageView.INVISIBLE);
		mFrenchCheck.setVisibility(ImageView.INVISIBLE);
		switch (language)
		{
		// Codes: 0 auto, 1 English, 2 Portuguese, 3 the chinese_sc row, 4 the chinese_tc row, 5
		// Spanish, 6 German, 7 Russian, 8 French. onClick must use the same numbers or the check
		// mark and the saved value will disagree.
		case 0:
			mAutoCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 1:
			mEnglishCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 2:
			mPortugueseCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 3:
			mSChineseCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 4:
			mTChineseCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 5:
			mSpanishCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 6:
			mGermanCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 7:
			mRussianCheck.setVisibility(ImageView.VISIBLE);
			break;
		case 8:
			mFrenchCheck.setVisibility(ImageView.VISIBLE);
			break;
		default:
			mAutoCheck.setVisibility(ImageView.VISIBLE);
			break;
		}
	}
	public void onClick(View view)
	{
		// Only the pending value and the check mark change here; nothing is stored until restart.
		switch (view.getId())
		{
		case R.id.language_english:
			mLanguage = 1;
			break;
		case R.id.language_chinese_sc:
			mLanguage = 3;
			break;
		case R.id.language_chinese_tc:
			mLanguage = 4;
			break;
		case R.id.language_portuguese:
			mLanguage = 2;
			break;
		case R.id.language_spanish:
			mLanguage = 5;
			break;
		case R.id.language_german:
			mLanguage = 6;
			break;
		case R.id.language_russian:
			mLanguage = 7;
			break;
		case R.id.language_french:
			mLanguage = 8;
			break;
		case R.id.language_auto:
			mLanguage = 0;
			break;
		default:
			mLanguage = 0;
			break;
		}
		this.select(mLanguage);
	}
	
	public void restart()
	{
		// An unchanged choice just closes, which avoids a needless restart.
		if (mLanguage == mOriginLanguage) this.close();
		else
		{
			// Saves first so the value is stored before MainTabActivity is created again and sets
			// its locale in onCreate.
			NF.saveOptionInt(this, "pk_language", mLanguage);
			// Finishes the old main and settings screens through their static references. An
			// exception from either call, such as a null reference, is ignored, and an exception
			// from the first call skips the second.
			try
			{
				MainTabActivity.mActivity.finish();
				SettingActivity.mActivity.finish();
			}
			catch (Exception e)
			{
			}
			// Starts a fresh MainTabActivity so its onCreate applies the locale to the resources
			// before any layout loads.
			Intent i = new Intent(this, MainTabActivity.class);
			this.startActivity(i);
			this.finish();
		}
	}
	
	public void close()
	{
		finish();		
		NF.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out); 
	}

	/**
	 * 返回键监听
	 */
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
		return mGestureDetector.onTouchEvent(e);
	}

	/**
	 * 手势动作监听
	 */
	public boolean onDown(MotionEvent e)
	{

		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		boolean hadFling = false;
		float xDistance = e1.getX() - e2.getX();
		// As on the file-name screen, a rightward swipe longer than 80 pixels closes without
		// saving.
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
