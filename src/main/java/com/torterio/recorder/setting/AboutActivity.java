/*
 * Shows the app's About screen: the version name and a set of rows that each hand off to another
 * app or screen. init makes this activity the click listener for every row. onClick routes each
 * tap by view id to a private helper that starts a store page, a share chooser, a mail composer, a
 * web page or the welcome screen.
 */
package com.torterio.recorder.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torterio.base.activity.AdActivity;
import com.torterio.base.utils.StringUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.core.GlobalApplication;
import com.torterio.recorder.R;
import com.torterio.recorder.WelcomeActivity;
import com.torterio.recorder.utils.NavigationUtils;

public class AboutActivity extends AdActivity implements View.OnClickListener{


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		init();
	}

	@Override
	protected void initActionBar() {
		setActionBarEnable(true);
		setTitle(R.string.about);
		setBackActionEnable(true);	
	}
	
	@Override
	public void onClick(View v) {
		// Rows are told apart only by view id; an id with no case falls to default and does
		// nothing.
		switch (v.getId()) {

		case R.id.about_support_layout:
			toSupport();
			break;
		case R.id.about_share_layout:
			toShare();
			break;
		case R.id.about_feedback_layout:
			toFeedback();
			break;
		case R.id.about_twitter_layout:
			toTwitter();
			break;
		case R.id.about_facebook_layout:
			toFacebook();
			break;
			case R.id.about_check_layout:
				toWelcome();
				break;
			default:
				break;
		}
	}

	private void init(){
		findViewById(R.id.about_support_layout).setOnClickListener(this);
		findViewById(R.id.about_share_layout).setOnClickListener(this);
		findViewById(R.id.about_feedback_layout).setOnClickListener(this);
		findViewById(R.id.about_check_layout).setOnClickListener(this);
		findViewById(R.id.about_twitter_layout).setOnClickListener(this);
		findViewById(R.id.about_facebook_layout).setOnClickListener(this);
		
		// The version label is filled once here from GlobalApplication and is not refreshed on
		// resume.
		TextView versionText = (TextView)findViewById(R.id.about_version_text);
		versionText.setText(GlobalApplication.get().getVersionName());		
	}

	
	private void toWelcome(){
		// The welcome screen opens on top of this one, which stays on the back stack.
		startActivity(new Intent(this, WelcomeActivity.class));
	}
	
	private void toWebsite(){
		NavigationUtils.navigateToUrl(this, "http://studio.example");
	}
	
	private void toTwitter(){
		NavigationUtils.navigateToUrl(this, "http://twitter.com/example_studio");
	}

		
	private void toFacebook(){
		NavigationUtils.navigateToUrl(this, "http://facebook.com/example_studio");
	}
	
	private void toShare(){

		// Sends plain text with a subject; wrapping it in createChooser makes the system list the
		// matching apps under the share_by title instead of going straight to a default app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_message_title));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
		intent.setType("text/plain");
		Intent chooserIntent = Intent.createChooser(intent,getString(R.string.share_by));
		startActivity(chooserIntent);		
	}

	private void toSupport(){
		NavigationUtils.navigateToMarket(this);
	}

	private void toFeedback(){
		// The subject is the app name and the version name joined by one space, which
		// StringUtils.buildString then processes.
		String subject = getString(R.string.app_name) + " " + GlobalApplication.get().getVersionName();
		subject = StringUtils.buildString(subject);
		Uri uri = Uri.parse("mailto:support@studio.example");
		// ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
		intent.putExtra(Intent.EXTRA_SUBJECT,subject);
		// When no app can handle the mailto intent, startActivity throws, and the catch turns that
		// into a no_email_account toast instead of a crash.
		try {
			startActivity(intent);
		} catch (Exception e) {
			ToastUtils.alert(this,R.string.no_email_account);
		}

	}

}
