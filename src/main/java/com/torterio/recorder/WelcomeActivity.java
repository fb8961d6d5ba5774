/*
 * A welcome screen whose four clickable views are sent through onClick: two open web profile
 * pages, one opens the pro version's store listing, and one closes the screen with a fade.
 * fixMimetype is separate from the click handling. It reads media-store rows typed audio/mpeg and
 * keeps those whose file exists. For files sitting directly in the recorder directory and ending
 * in .amr, it rewrites the stored type to audio/amr.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.recorder.model.RecordInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 软件欢迎活动类，主要用来处理欢迎交互界面的逻辑
 * 
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		init();
	}

	TextView mNoThanksText ;
	Button mGetProButton;
	ImageView mTwitterBox ;
	ImageView mFacebookBox ;
	
	public void init() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.welcome);
		mNoThanksText = (TextView) findViewById(R.id.welcome_no_thanks_button);
		mGetProButton =  (Button) findViewById(R.id.welcome_get_pro_button);
		mTwitterBox = (ImageView) findViewById(R.id.welcome_twitter_box);
		mFacebookBox = (ImageView) findViewById(R.id.welcome_facebook_box);
		
		mNoThanksText.setOnClickListener(this);
		mGetProButton.setOnClickListener(this);
		mTwitterBox.setOnClickListener(this);
		mFacebookBox.setOnClickListener(this);
	}

	/** 为用户提供推特入口 */
	public void toTwitter() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("http://twitter.com/example_account");
		intent.setData(uri);
		startActivity(intent);
	}

	/** 为用户提供Facebook入口 */
	public void toFacebook() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("http://facebook.com/example_account");
		intent.setData(uri);
		startActivity(intent);
	}

	/** 获取专业版本 */
	public void getProVersion() {
		// The market: URI is tried first. If starting it throws, the same listing is opened in its
		// https form instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.torterio.pro.recorder"));
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=com.torterio.pro.recorder"));
			startActivity(intent);
		}
	}

	/** 关闭活动 */
	public void close() {
		// finish comes before overridePendingTransition so that the fade animations apply to this
		// closing transition.
		finish();
		NS.overridePendingTransition(this, android.R.anim.fade_in,android.R.anim.fade_out);
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.welcome_get_pro_button:
			getProVersion();
			break;
		case R.id.welcome_no_thanks_button:
			close();
			break;
		case R.id.welcome_twitter_box:
			toTwitter();
			break;
		case R.id.welcome_facebook_box:
			toFacebook();
			break;
		}
	}
	

	/**
	 * It returns early when the recorder directory is missing or empty. The query asks only for
	 * id, file path and MIME type of rows whose type is audio/mpeg.
	 */
	public void fixMimetype() {
		ArrayList<RecordInfo> itemList = new ArrayList<RecordInfo>();
		String path = NS.SDCardPath + "/torterio/recorder";
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] file_array = dir.listFiles();
		if (null == file_array || file_array.length == 0) {
			return;
		}
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.MIME_TYPE }, MediaStore.Audio.Media.MIME_TYPE + "= ?",
				new String[] { "audio/mpeg" }, null);
		if (null != cursor) {
			if (null != cursor && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					RecordInfo ib = new RecordInfo();
					ib.setId(cursor.getString(0));
					if (cursor.getString(0) != null) {
						ib.setId(cursor.getString(0));
					}
					if (cursor.getString(1) != null) {
						ib.setFilepath(cursor.getString(1));
					}
					if (cursor.getString(2) != null) {
						ib.setMimetype(cursor.getString(2));
					}
					itemList.add(ib);
					cursor.moveToNext();
				}
				// Removing item j and then decrementing j keeps the index on the element that
				// shifted into slot j. For [a, b, c] with b missing: at j = 1, b is removed, j
				// becomes 0, and the loop moves back to 1, where it checks c.
				for (int j = 0; j < itemList.size(); j++) {
					File tmpFile = new File(itemList.get(j).getFilepath());
					if (tmpFile.exists()) {
						itemList.get(j).setFile(tmpFile);
					} else {
						itemList.remove(j);
						j--;
						continue;
					}
				}
			}
			// The cursor is closed before the update loop. That loop only reads the RecordInfo
			// objects already built from it.
			if (null != cursor) {
				cursor.close();
			}
			if (0 == itemList.size()) {
				return;
			}
			for (int i = 0; i < itemList.size(); i++) {
				RecordInfo ib = itemList.get(i);
				// A row needs three things to be updated. Its parent must equal path exactly, so
				// files in subdirectories are skipped. Its type must still be audio/mpeg. Its path
				// must end in ".amr", case-sensitively, so "a.amr" matches but "a.AMR" does not.
				if (!ib.getFile().getParent().equals(path)) {
					continue;
				}
				if (!ib.getMimetype().equals("audio/mpeg")) {
					continue;
				}
				if (!ib.getFile().getPath().endsWith(".amr")) {
					continue;
				}
				// The update is keyed by row id through "_id = ?" with the id as the selection
				// argument. It changes only the mime_type column.
				ContentValues values = new ContentValues();
				values.put("mime_type", "audio/amr");
				String clause = "_id = ?";
				this.getContentResolver().update(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, clause, new String[] { ib.getId() });
			}
		}
	}

}
