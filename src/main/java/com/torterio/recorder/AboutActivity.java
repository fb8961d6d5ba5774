/*
 * Shows the about screen and turns taps on its four rows into navigation. One row opens the
 * welcome screen inside the app, and the other three hand a web address to whatever app handles
 * ACTION_VIEW. onCreate sets the content view before init looks up the rows, because findViewById
 * needs the layout in place. onClick then dispatches on the id of the tapped row.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 关于页面
 */
public class AboutActivity extends Activity implements View.OnClickListener
{
	LinearLayout mWelcomeLayout;
	LinearLayout mWebsiteLayout;
	LinearLayout mTwitterLayout;
	LinearLayout mFacebookLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init()
	{
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.about);
		mWelcomeLayout = (LinearLayout) findViewById(R.id.about_welcome_layout);
		mWelcomeLayout.setOnClickListener(this);
		mWebsiteLayout = (LinearLayout) findViewById(R.id.about_website_layout);
		mWebsiteLayout.setOnClickListener(this);
		mTwitterLayout = (LinearLayout) findViewById(R.id.about_twitter_layout);
		mTwitterLayout.setOnClickListener(this);
		mFacebookLayout = (LinearLayout) findViewById(R.id.about_facebook_layout);
		mFacebookLayout.setOnClickListener(this);
	}

	/**
	 * 欢迎界面
	 */
	public void toWelcome()
	{
		Intent i = new Intent(AboutActivity.this, WelcomeActivity.class);
		startActivity(i);
	}
	
	/**
	 * 官方网站
	 */
	public void toWebsite()
	{
		// This is an implicit intent, so the system picks a viewer for the parsed address;
		// startActivity throws if no installed app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recorder.example"));
		startActivity(intent);
	}
	
	/**
	 * Twitter官方
	 */
	public void toTwitter()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplerecorder"));
		startActivity(intent);
	}
	
	/**
	 * Facebook官方
	 */
	public void toFacebook()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/examplerecorder"));
		startActivity(intent);
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v)
	{
		// Only the four rows registered in init send clicks here; any other id falls to the empty
		// default and does nothing.
		switch (v.getId())
		{
		case R.id.about_website_layout:
			this.toWebsite();
			break;
		case R.id.about_twitter_layout:
			this.toTwitter();
			break;
		case R.id.about_facebook_layout:
			this.toFacebook();
			break;
		case R.id.about_welcome_layout:
			this.toWelcome();
			break;
		default:
		}
	}
	
}
