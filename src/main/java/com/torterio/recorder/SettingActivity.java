/*
 * A settings screen whose three rows each open a sub-screen: LanguageActivity, DefaultNameActivity
 * or ChooseDirActivity, each with a slide-left transition. The two labels for recording path and
 * default name prefix are refilled in onResume. Values changed in a sub-screen therefore show up
 * when the user returns here. The static mActivity lets other code reach the instance that is
 * currently alive.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.base.NF;

public class SettingActivity extends Activity {
	
	public static Activity mActivity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
		// Static reference to the live instance; it is reassigned by each new instance and cleared
		// when that one is destroyed.
		mActivity = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check means that if an older instance is destroyed after a newer one has
		// been created, the newer one's reference is kept.
		if (mActivity == this) {
			mActivity = null;
		}
	}
	
	LinearLayout mLanguageLayout;
	TextView mRecordingPathText;
	LinearLayout mDefaultNameLayout;
	TextView mDefaultNamePrefixText;
	LinearLayout mChooseDirLayout;
	/**
	 * This must run after setContentView, because findViewById only finds views in the inflated
	 * layout. It stores the two label fields that refreshText later writes to.
	 */
	public void init() {
		((TextView) this.findViewById(R.id.title_text))
				.setText(R.string.setting);
		mRecordingPathText = (TextView) this
				.findViewById(R.id.setting_recording_path_text);
		mLanguageLayout = (LinearLayout) this
				.findViewById(R.id.setting_language);
		mLanguageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						LanguageActivity.class);
				SettingActivity.this.startActivity(intent);
				// This is called right after startActivity so that the push-left animations apply
				// to the transition that startActivity just started.
				NF.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mDefaultNameLayout = (LinearLayout) this
				.findViewById(R.id.setting_default_name_layout);
		mDefaultNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						DefaultNameActivity.class);
				SettingActivity.this.startActivity(intent);
				NF.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mDefaultNamePrefixText = (TextView) this
				.findViewById(R.id.setting_default_name_text);
		mChooseDirLayout = (LinearLayout) findViewById(R.id.setting_choose_dir_layout);
		mChooseDirLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,
						ChooseDirActivity.class);
				SettingActivity.this.startActivity(i);
				NF.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	
	/**
	 * The values are read fresh on each call because the sub-screens can change them. onResume
	 * also runs after onCreate on first display, so the fields set in init are already non-null
	 * here.
	 */
	public void refreshText() {
		String path = "/" + NF.getParentDir(this);
		mRecordingPathText.setText(path);
		mDefaultNamePrefixText.setText(NF
				.loadDefaultFileName(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshText();
	}
}
