/*
 * Lets the user pick the app's display language from a list of rows, each with a check mark, and
 * applies it on Save. The saved pk_language value is loaded into mLanguage and also kept in
 * mOriginLanguage. Taps change only mLanguage and move the check mark through select. Save calls
 * restart, which just closes when the choice is unchanged; otherwise it stores the new value,
 * updates the locale, finishes the settings screen, recreates the main screen and finishes itself.
 * The back key and a rightward fling close the screen without saving.
 */
package com.torterio.recorder.setting;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.recorder.R;
import com.torterio.recorder.activity.MainActivity;

import java.util.Locale;

public class LanguageActivity extends AdActivity implements GestureDetector.OnGestureListener,View.OnClickListener{

	
	
	LinearLayout mEnglish;
	LinearLayout mSChinese;
	LinearLayout mTChinese;
	LinearLayout mPortuguese;
	LinearLayout mSpanish;
	LinearLayout mGerman;
	LinearLayout mRussian;
	LinearLayout mFrench;
	LinearLayout mAuto;
	
	ImageView mAutoCheck;
	ImageView mEnglishCheck;
	ImageView mSChineseCheck;
	ImageView mTChineseCheck;
	ImageView mPortugueseCheck;
	ImageView mSpanishCheck;
	ImageView mGermanCheck;
	ImageView mRussianCheck;
	ImageView mFrenchCheck;

	/**
	 * Language constant currently checked; it is persisted only by restart.
	 */
	int mLanguage;
	/**
	 * Value loaded at start, which restart compares against to skip saving and recreating screens
	 * when nothing changed.
	 */
	int mOriginLanguage;

	
	 GestureDetector mGestureDetector;
	    
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        init();
    }
   

	public void init(){
		
		mEnglish = (LinearLayout)findViewById(R.id.language_english);
		mSChinese = (LinearLayout)findViewById(R.id.language_chinese_sc);
		mTChinese = (LinearLayout)findViewById(R.id.language_chinese_tc);
		mPortuguese = (LinearLayout)findViewById(R.id.language_portuguese);
		mSpanish = (LinearLayout)findViewById(R.id.language_spanish);
		mGerman = (LinearLayout)findViewById(R.id.language_german);
		mRussian = (LinearLayout)findViewById(R.id.language_russian);
		mFrench = (LinearLayout)findViewById(R.id.language_french);
		mAuto = (LinearLayout)findViewById(R.id.language_auto);
		
	    mEnglish.setOnClickListener(this);
		mSChinese.setOnClickListener(this);
		mTChinese.setOnClickListener(this);
		mPortuguese.setOnClickListener(this);
		mSpanish.setOnClickListener(this);
		mGerman.setOnClickListener(this);
		mRussian.setOnClickListener(this);
		mFrench.setOnClickListener(this);
	    mAuto.setOnClickListener(this);
		
		mEnglishCheck = (ImageView)findViewById(R.id.language_english_check);
		mSChineseCheck = (ImageView)findViewById(R.id.language_chinese_sc_check);
		mTChineseCheck = (ImageView)findViewById(R.id.language_chinese_tc_check);
		mPortugueseCheck= (ImageView)findViewById(R.id.language_portuguese_check);
	    mSpanishCheck = (ImageView)findViewById(R.id.language_spanish_check);
		mGermanCheck = (ImageView)findViewById(R.id.language_german_check);
		mRussianCheck = (ImageView)findViewById(R.id.language_russian_check);
		mFrenchCheck = (ImageView)findViewById(R.id.language_french_check);
		mAutoCheck = (ImageView)findViewById(R.id.language_auto_check);
		
		// The loaded value is expected to be one of the NS.LANGUAGE_ constants; select shows the
		// auto mark for anything else.
		mLanguage = NS.loadOptionInt(this, "pk_language");
		mOriginLanguage = mLanguage;
		select(mLanguage);
	
		mGestureDetector = new GestureDetector(this, this);
		
	}

    
	@Override
	protected void initActionBar() {
		setActionBarEnable(true);
		setTitle(R.string.language);
		setBackActionEnable(true);	
		setRightText(getString(R.string.save));
	}
	
	@Override
	public void onRightTextAction() {
		restart();
	}

	public void select(int language){
		
		// All marks are hidden first, so exactly one is visible after the switch.
		mAutoCheck.setVisibility(View.INVISIBLE);
		mEnglishCheck.setVisibility(View.INVISIBLE);
		mSChineseCheck.setVisibility(View.INVISIBLE);
		mTChineseCheck.setVisibility(View.INVISIBLE);
		mPortugueseCheck.setVisibility(View.INVISIBLE);
		mSpanishCheck.setVisibility(View.INVISIBLE);
		mGermanCheck.setVisibility(View.INVISIBLE);
		mRussianCheck.setVisibility(View.INVISIBLE);
		mFrenchCheck.setVisibility(View.INVISIBLE);

		
		switch (language) {
		case NS.LANGUAGE_AUTO:
			mAutoCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_EN:
			mEnglishCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_PT_BR:
			mPortugueseCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_ZH_SC:
			mSChineseCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_ZH_TC:
			mTChineseCheck.setVisibility(View.VISIBLE);
			break;
			
		case NS.LANGUAGE_ES:
			mSpanishCheck.setVisibility(View.VISIBLE);
			break;
	    case NS.LANGUAGE_DE:
	    	mGermanCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_RU:
			mRussianCheck.setVisibility(View.VISIBLE);
			break;
		case NS.LANGUAGE_FR:
			mFrenchCheck.setVisibility(View.VISIBLE);
			break;

		// An unknown value shows the auto mark, while mLanguage keeps the unknown value.
		default:
			mAutoCheck.setVisibility(View.VISIBLE);
			break;

		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.language_english:
			mLanguage = NS.LANGUAGE_EN;
			break;
		case R.id.language_chinese_sc:
			mLanguage = NS.LANGUAGE_ZH_SC;
			break;
		case R.id.language_chinese_tc:
			mLanguage = NS.LANGUAGE_ZH_TC;
			break;
		case R.id.language_portuguese:
			mLanguage = NS.LANGUAGE_PT_BR;
			break;
		case R.id.language_spanish:
			mLanguage = NS.LANGUAGE_ES;
			break;
		case R.id.language_german:
			mLanguage = NS.LANGUAGE_DE;
			break;
		case R.id.language_russian:
			mLanguage = NS.LANGUAGE_RU;
			break;
		case R.id.language_french:
			mLanguage = NS.LANGUAGE_FR;
			break;
		case R.id.language_auto:
			mLanguage = NS.LANGUAGE_AUTO;
			break;
			
		default:
			mLanguage = NS.LANGUAGE_AUTO;
			break;
		}
		// Only the check mark changes here; nothing is saved until Save calls restart.
		select(mLanguage);		
	}
	
	public void restart(){
		
		// Comparing with the loaded value avoids recreating screens when the user picked the
		// current language again.
		if(mLanguage==mOriginLanguage){
			close();
			return;
		}
		
		
		// The new value is stored first, and initLanguage then applies the locale to this
		// activity's Resources.
		NS.saveOptionInt(this, "pk_language", mLanguage);
		
		initLanguage();
		// SettingActivity is closed as well and the main screen is recreated in the new language;
		// the static references may be null, which is why any exception is swallowed.
		try {
			SettingActivity.mActivity.finish();
			MainActivity.mActivity.recreate();
		} catch (Exception e) {	}
		
		// finish is called directly rather than close, so the slide-out animation is not applied
		// on this path.
		finish();
	}
	
	public void initLanguage(){
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		
		// NS.getLocale supplies the Locale that replaces config.locale, and updateConfiguration
		// pushes it into the resources together with the current display metrics.
		Locale locale = NS.getLocale(this);
		
		config.locale = locale;
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(config, dm);
	}
	
	public void close(){
		this.finish();
		// The transition is set right after finish so the screen slides out to the right.
		NS.overridePendingTransition(this, R.anim.push_right_in,R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press of a held key; back closes without
		// saving the pending choice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        close();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that no child view consumes reach the gesture detector, which is what drives
		// onFling.
		return mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
			float vY) {
		 // A fling that ends more than 80 pixels to the right of where it started closes the
		 // screen: starting at x=100 and ending at x=250 gives 100-250=-150, which is below -80.
		 // Leftward or short flings return false.
		 if (e1.getX() - e2.getX() < -80) {
			 close();
			 return true;
	     }
		 return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX,
			float dY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
    
}
