/*
 * Hosts the settings screen, whose rows open the language picker, the folder chooser and the About
 * screen, edit the default file-name prefix through FileNameDialog, or open store pages for two
 * other apps. onResume refreshes the shown recording folder, the prefix and the puzzle row's red
 * point, so values changed on child screens appear on return. Each instance publishes itself in
 * the static mActivity so LanguageActivity can finish it, and onDestroy clears that reference only
 * if it still points to this instance.
 */
package com.torterio.recorder.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.base.utils.FileUtils;
import com.torterio.base.utils.ShareUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.core.AppRuntime;
import com.torterio.recorder.R;
import com.torterio.recorder.dialog.FileNameDialog;
import com.torterio.recorder.utils.NavigationUtils;

public class SettingActivity extends AdActivity implements FileNameDialog.OnFileNameChangedListener {

	LinearLayout mLanguageLayout;
	LinearLayout mPrefixNameLayout;
	LinearLayout mAboutLayout;
	LinearLayout mToolboxLayout;
	LinearLayout mPuzzleLayout;
	TextView mPrefixNameText;
	TextView mRecordingPathText;
	private View mRedPoint;
	
	/**
	 * Static reference so LanguageActivity can finish this screen after a language change; it
	 * points at the last created instance until that one is destroyed.
	 */
	public static Activity mActivity;	
	
    /**
     * Longest prefix the dialog accepts for the default file name.
     */
    private static final int PREFIX_NAME_MAX_LENGTH = 25;

	LinearLayout mChooseDirLayout;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
       
		init();
		// Assigned after init, so the newest instance overwrites any older one.
		mActivity = this;	
    }

    public void init(){
		
    	mRecordingPathText = (TextView)findViewById(R.id.setting_recording_path_text);
    	  
		mLanguageLayout = (LinearLayout)findViewById(R.id.setting_language_layout);
		mLanguageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						LanguageActivity.class);
				startActivity(intent);
				// Each child screen is opened with the same left-slide transition.
				NS.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		
		mPrefixNameLayout = (LinearLayout)findViewById(R.id.setting_default_name_layout);
		mPrefixNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPrefixName();
			}
		});
		mPrefixNameText = (TextView)findViewById(R.id.setting_default_name_text);
		
		mChooseDirLayout = (LinearLayout)findViewById(R.id.setting_choose_dir_layout);
		mChooseDirLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,ChooseDirActivity.class);
				startActivity(intent);
				NS.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mAboutLayout = (LinearLayout)findViewById(R.id.setting_about_layout);
		mAboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
				startActivity(intent);
				NS.overridePendingTransition(SettingActivity.this,
						R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		
		mToolboxLayout = (LinearLayout)findViewById(R.id.setting_toolbox_layout);
		mToolboxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toToolbox();
			}
		});
		
		mRedPoint = findViewById(R.id.activity_setting_red_point);
		
		mPuzzleLayout = (LinearLayout)findViewById(R.id.setting_puzzle_layout);
		mPuzzleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPuzzle();
			}	
		});
			
	}

    
    private void modifyPrefixName(){
    	 FileNameDialog dialog = new FileNameDialog(this);
         dialog.setTitleText(getString(R.string.default_filename));
         // The dialog starts from the stored prefix and limits it to PREFIX_NAME_MAX_LENGTH; the
         // result comes back through onFileNameChanged.
         dialog.setOriginName(AppRuntime.get().getSettingManager().getPrefixName());
         dialog.setMaxLength(PREFIX_NAME_MAX_LENGTH);
         dialog.setOnFileNameChangedListener(this);        
         dialog.show();
    }

	@Override
	public void initActionBar() {
		setActionBarEnable(true);
		setTitle(R.string.setting);
	}

	public void refreshText() {
		
    	// The label shows the folder from FileUtils.getParentDir with a "/" put in front.
    	String parentDir = "/" + FileUtils.getParentDir(this);
		
		mRecordingPathText.setText(parentDir);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume picks up a folder saved in ChooseDirActivity and the current stored
		// prefix.
		refreshText();
		refreshPrefixName(AppRuntime.get().getSettingManager().getPrefixName());
		
		// The red point stays visible until toPuzzle has stored true under pk_puzzle_red_point.
		boolean hasShow = ShareUtils.loadOptionFalse(this, "pk_puzzle_red_point");
		if (!hasShow) {
			mRedPoint.setVisibility(View.VISIBLE);
		} else {
			mRedPoint.setVisibility(View.GONE);
		}
	}
	
	private void refreshPrefixName(String prefixName) {
		mPrefixNameText.setText(prefixName);
	}
	
	@Override
	public void onFileNameChanged(String filename) {	
		// The new prefix is saved through the setting manager before the label and the toast are
		// updated.
		AppRuntime.get().getSettingManager().savePrefixName(filename);
		refreshPrefixName(filename);
		ToastUtils.alert(this, R.string.operation_completed);
	}
	
	private void toToolbox() {
		// Opens the store page for the given package name.
		NavigationUtils.navigateToMarket(this,"com.torterio.toolbox");
	}
	
	private void toPuzzle() {
		// The flag is stored before leaving, so the red point is hidden on the next onResume.
		ShareUtils.saveOptionBoolean(this, "pk_puzzle_red_point",true);
		NavigationUtils.navigateToMarket(this,"com.torterio.diamond");
	}

}
