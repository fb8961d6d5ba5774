/*
 * Hosts the app's three tabs and the radio buttons that switch between them, after applying the
 * locale from NF to the app's resources. onCreate sets the locale before inflating the layout so
 * that strings load in that language. It then builds one intent per tab, adds the tabs, and stores
 * itself in the static mActivity, where LanguageActivity finishes it. On the first start after the
 * app's version code rises, it opens the welcome screen once. The options menu offers exit, which
 * asks for confirmation.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.torterio.base.NF;

/**
 * 主TAB页面
 */
public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener
{
	private static final String	TAB_TAG_LIST	= "tab_tag_list";
	private static final String	TAB_TAG_RECORD	= "tab_tag_record";
	private static final String	TAB_TAG_INFO	= "tab_tag_info";
	
	/**
	 * Set in onCreate and read by LanguageActivity to close this screen; it is null until the
	 * first onCreate and is not cleared in this class.
	 */
	public static Activity		mActivity;

	protected static final int MENU_SHARE = 1;
	protected static final int MENU_ABOUT = 2;
	protected static final int MENU_EXIT = 3;

	private TabHost				mTabHost;
	private RadioGroup			mainTab;

	private Intent				mListIntent;
	private Intent				mRecordIntent;
	private Intent				mInfoIntent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		// Changes the locale in the shared resource configuration; this must run before
		// setContentView so the layout and strings below use it.
		conf.locale = NF.getLocale(this);
		DisplayMetrics dm = res.getDisplayMetrics(); 
		res.updateConfiguration(conf, dm);
		
		setContentView(R.layout.maintab);
		init();
		prepareIntent();
		setupIntent();
		mActivity = this;
		
		try
		{
			int now_version_code = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// For example, a saved code of 3 and an installed code of 4 open the welcome screen
			// and store 4, so the screen appears once per upgrade.
			int old_version_code = NF.loadOptionInt(this, "pk_version_code");
			if (old_version_code < now_version_code)
			{
				Intent i = new Intent(this, WelcomeActivity.class);
				this.startActivity(i);
				NF.saveOptionInt(this, "pk_version_code", now_version_code);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	/**初始化*/
	public void init()
	{
		this.mainTab = (RadioGroup) findViewById(R.id.maintab_tab_radiogroup);
		this.mainTab.setOnCheckedChangeListener(this);
	}

	/**准备Intent*/
	public void prepareIntent()
	{
		this.mListIntent = new Intent(this, RecordingListActivity.class);
		this.mRecordIntent = new Intent(this, RecordActivity.class);
		this.mInfoIntent = new Intent(this, InfoActivity.class);
	}

	/**Intent监听*/
	public void setupIntent()
	{
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		// Tags, labels and intents pair as written: the record tag shows the list label and runs
		// RecordActivity, and the list tag shows the record label and runs RecordingListActivity.
		// onCheckedChanged switches by tag, so each radio button selects the tab whose tag it
		// names.
		localTabHost.addTab(buildTabSpec(TAB_TAG_RECORD, R.string.list,
				R.drawable.list, this.mRecordIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_LIST, R.string.record,
				R.drawable.mic, this.mListIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_INFO, R.string.more,
				R.drawable.more, this.mInfoIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content)
	{
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	public void onCheckedChanged(RadioGroup group, int checkedId)
	{

		// Ids not listed leave the current tab unchanged.
		switch (checkedId)
		{
		case R.id.menubar_list_radiobutton:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_LIST);
			break;
		case R.id.menubar_record_radiobutton:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_RECORD);
			break;
		case R.id.menubar_info_radiobutton:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			break;
		default:
			break;
		}
	}

	/************************* 菜单 *****************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_EXIT, 0, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case MENU_EXIT:
			this.exit();
			break;
		}
		return true;
	}
	
	/**
	 * 分享
	 */
	public void share()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_message_title));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
		i.setType("text/plain");
		// Wraps the send intent in a chooser so the user picks the sending app each time.
		Intent chooser = Intent.createChooser(i, getString(R.string.share_by));
		startActivity(chooser);
	}
	
	/** 关于 */
	public void about()
	{
		Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
	}
	
	/** 退出 */
	public void exit()
	{
		// Nothing closes until the positive button is pressed; the negative button only dismisses
		// the dialog.
		new AlertDialog.Builder(this)    
        .setTitle(R.string.exit_msg)    
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {   
		    public void onClick(DialogInterface dialog, int whichButton){   
		    	MainTabActivity.this.finish();  
		    }   
		})    
        .setNegativeButton(R.string.cancel, null)   
        .show(); 
	}
}
