/*
 * A support screen with four rows, all handled by this activity's single onClick, which switches
 * on the view id. Three rows open app-store listings through market: URIs, and the fourth composes
 * a feedback email.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torterio.base.NF;

public class SupportActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		init();
	}
	public void init(){
		((TextView) findViewById(R.id.title_text)).setText(R.string.support);
		findViewById(R.id.support_five_star_support)
				.setOnClickListener(this);
		findViewById(R.id.support_sim_contacts_layout).setOnClickListener(
				this);
		findViewById(R.id.support_any_score_layout)
				.setOnClickListener(this);
		findViewById(R.id.support_feedback_layout)
				.setOnClickListener(this);
	}
	/**
	 * The subject is the app name and version joined by a space and passed through NF.buildString.
	 * ACTION_SENDTO with a mailto: URI limits the choice to email apps. If startActivity throws,
	 * for example when no app handles it, an alert with the no_email_account string is shown
	 * instead.
	 */
	public void feedback() {
		String subject = NF.buildString(getString(R.string.app_name)
				+ " " + getString(R.string.version_value));
		Uri uri = Uri.parse("mailto:support@mail.example");
		Intent i = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		try {
			startActivity(i);
		} catch (Exception e) {
			NF.alert(this, R.string.no_email_account);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.support_five_star_support:
			// When no installed app handles the market: scheme, startActivity throws
			// ActivityNotFoundException. It is swallowed here, so the tap does nothing.
			try {
				// getPackageName points this at the app's own listing.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.support_sim_contacts_layout:
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torterio.pro.simcontacts"));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.support_any_score_layout:
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torterio.counterpro"));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.support_feedback_layout:
			feedback();
			break;
		}
	}

	
}
