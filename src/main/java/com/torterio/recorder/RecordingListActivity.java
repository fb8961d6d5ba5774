/*
 * Shows the recordings found through the media store as a list and runs per-item actions on them:
 * play, edit, rename, delete, send, set as ringtone, and show details. A worker thread in
 * getRecordingList runs data_get, which fills mOriginItemList; mHandler1 then runs ui() on the
 * main thread, which copies that list into mItemList, the list the adapter draws. A tap stores the
 * row index in mNowListItem and opens the operations dialog, and each action reads the row at that
 * index. One MediaPlayer is reused for playback, and a 100 ms polling runnable moves the seek bar.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torterio.base.NF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordingListActivity extends Activity{
	ListView mList;
	ListAdapter mListAdapter;
	TextView mNoRecordingText;
	LayoutInflater mInflater;
	/**
	 * mItemList is only what the adapter draws. mOriginItemList is built off the main thread and
	 * reaches the screen only through the UI_LIST_REFRESH_AFTER_LOAD message.
	 */
	ArrayList<ItemBean> mItemList, mOriginItemList;
	AlertDialog.Builder mOperationDialog, mSetAsRingDialog;
	Dialog mRenameDialog;
	EditText mRenameFilenameText;
	LinearLayout mGetProVersionLayout, mPlayingLinearlayout;
	TextView mRenameMessageText, mPlayingEndtime;
	SeekBar mPlayingBar;
	MediaPlayer mMediaPlayer;
	/**
	 * mNowListItem is the last tapped row, which every operation acts on. mNowPlayingItem is the
	 * row being played, or -1 when nothing plays, and it also selects which row shows the play
	 * icon.
	 */
	int mNowListItem = 0, mNowPlayingItem = -1;
	private AdView adView;
	/**
	 * Compared with the item index chosen in the set-as dialog, so the order of the ring_list
	 * array must match these values.
	 */
	public static final int
		RING_CALLER = 0,
		RING_NOTIFICATION = 1,
		RING_ALARM = 2;
	/**
	 * Compared with the index chosen in the operations dialog, so the entries of
	 * recording_operations must stay in this order.
	 */
	public static final int
		PLAY = 0,
		EDIT = 1,
		RENAME = 2,
		DELETE = 3,
		SEND = 4,
		SETAS = 5,
		DETAILS = 6;
	
	/**
	 * Runs when a track plays to its end. The player is reset rather than released so it can be
	 * reused, and the play icon, the play bar and the polling are all cleared.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener =
			new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.reset();
			mItemList.get(mNowPlayingItem).playing = false;
			mNowPlayingItem = -1;
			mListAdapter.notifyDataSetChanged();
			mPlayingLinearlayout.setVisibility(View.GONE);
			mHandler.removeCallbacks(updateThread);
		}
	};
	
	/**
	 * True while the user drags the seek bar, so the polling leaves the thumb where the finger put
	 * it.
	 */
	private boolean mIsChanging = false;
	Handler mHandler = new Handler();
	/**
	 * Posts itself again every 100 ms. It stops only when removeCallbacks runs in play_stop or in
	 * the completion listener.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (!mIsChanging) {
				mPlayingBar.setProgress(mMediaPlayer.getCurrentPosition());
			}
			mHandler.postDelayed(updateThread, 100);
		}
	};
	
	/**
	 * Message codes that callers pass through call() to ui(). They are dispatched on the main
	 * thread.
	 */
	public final static int
		UI_LOADING_DIALOG_SHOW			= 0,
		UI_LIST_REFRESH_AFTER_LOAD		= 1,
		UI_LOADING_DIALOG_CLOSE			= 2,
		UI_NO_RECORDING_SHOW			= 3,
		UI_NO_RECORDING_DISMISS			= 4;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * Activity, which is the main thread. The loading thread reaches views only through this
	 * handler.
	 */
	public final Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			ui(msg.what, msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_list);
		init();
	}
	
	/**
	 * Views must be looked up before buildDialog and setListeners, because their listeners capture
	 * these fields.
	 */
	public void init() {
		mInflater = LayoutInflater.from(this);
		mItemList = new ArrayList<ItemBean>();
		mOriginItemList = new ArrayList<ItemBean>();
		
		((TextView) findViewById(R.id.title_text)).setText(R.string.recording_list);
		mList = (ListView) findViewById(R.id.saved_list_listview);
		mList.setFastScrollEnabled(true);
		mListAdapter = new ListAdapter();
		mList.setAdapter(mListAdapter);
		mNoRecordingText = (TextView) findViewById(R.id.saved_list_no_recording_textview);
		mPlayingLinearlayout = (LinearLayout) findViewById(R.id.recording_list_play_layout);
		mPlayingBar = (SeekBar) findViewById(R.id.recording_list_play_seekbar);
		mPlayingBar.setOnSeekBarChangeListener(new PlayingBarListener());
		mPlayingEndtime = (TextView) findViewById(R.id.recording_list_play_endtime);
		buildDialog();
		setListeners();
		//ads
		adView = (AdView) findViewById(R.id.adView);
		AdRequest bannerAdRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list on every resume, so files changed while the screen was hidden show up.
		getRecordingList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops playback when the screen leaves the foreground. The player is kept and only reset
		// here; it is released in onDestroy.
		play_stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}
	
	/**
	 * Each dialog is built once here, and the builders are shown again for every tap.
	 */
	public void buildDialog() {
		mOperationDialog = new AlertDialog.Builder(this);
		mOperationDialog.setTitle(R.string.operation);
		mOperationDialog.setItems(R.array.recording_operations, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case PLAY:
					play();
					break;
				case EDIT:
					edit();
					break;
				case RENAME:
					rename();
					break;
				case DELETE:
					delete();
					break;
				case SEND:
					send();
					break;
				case SETAS:
					set_as_dialog_show();
					break;
				case DETAILS:
					show_details();
					break;
				}
			}
		});
		mOperationDialog.setNegativeButton(R.string.cancel, null);
		mSetAsRingDialog = new AlertDialog.Builder(this);
		mSetAsRingDialog.setTitle(R.string.set_as);
		mSetAsRingDialog.setItems(R.array.ring_list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				set_as(which);
			}
		});
		mSetAsRingDialog.setNegativeButton(R.string.cancel, null);
		mSetAsRingDialog.setPositiveButton(R.string.sound_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Settings.ACTION_SOUND_SETTINGS);
				startActivity(i);
			}
		});
		
		//rename dialog
		mRenameDialog = new Dialog(this);
		mRenameDialog.setContentView(R.layout.save_dialog);
		mRenameDialog.setTitle(R.string.rename);
		WindowManager.LayoutParams lp = mRenameDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mRenameFilenameText = (EditText) mRenameDialog.findViewById(R.id.save_dialog_filename_edittext);
		mRenameMessageText = (TextView) mRenameDialog.findViewById(R.id.save_dialog_message_textview);
		Button sureButton = (Button) mRenameDialog.findViewById(R.id.save_dialog_sure_button);
		Button cancelButton = (Button) mRenameDialog.findViewById(R.id.save_dialog_cancel_button);
		sureButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// The name is trimmed and then checked in this order: empty, rejected by
				// NF.isValidFilename, unchanged (the dialog just closes), target already exists,
				// and finally the rename itself.
				String newFilename = mRenameFilenameText.getText().toString().trim();
				if (newFilename.equals("")) {
					mRenameMessageText.setText(R.string.filename_empty);
					mRenameMessageText.setVisibility(View.VISIBLE);
				} else if (!NF.isValidFilename(newFilename)) {
					mRenameMessageText.setText(R.string.filename_invalid);
					mRenameMessageText.setVisibility(View.VISIBLE);
				} else {
					ItemBean ib = mItemList.get(mNowListItem);
					File oldFile = ib.file;
					String oldFilepath = oldFile.getPath();
					if (!newFilename.equals(ib.filename)) {
						// The file stays in the same folder with .amr added back. For example,
						// renaming to "take1" in "/a/b" gives "/a/b/take1.amr".
						String path = NF.buildString(oldFile.getParent(), "/", newFilename, ".amr");
						File newFile = new File(path);
						if (newFile.exists()) {
							mRenameMessageText.setText(R.string.filename_exists);
							mRenameMessageText.setVisibility(View.VISIBLE);
						} else if (oldFile.renameTo(newFile)) {
							// Stops playback before the list is reloaded, because reloading
							// rebuilds the rows that mNowPlayingItem points into.
							play_stop();
							afterRename(ib, newFilename, path, oldFilepath);
							this.dismiss();
							NF.alertL(RecordingListActivity.this, R.string.operation_completed);
						} else {
							this.dismiss();
							NF.alertL(RecordingListActivity.this, R.string.operation_failed);
						}
					} else {
						this.dismiss();
					}
				}
			}
			
			// Helper of this listener only. It clears the error line so the next opening of the
			// dialog starts blank.
			public void dismiss() {
				mRenameMessageText.setText("");
				mRenameMessageText.setVisibility(View.INVISIBLE);
				mRenameDialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mRenameMessageText.setText("");
				mRenameMessageText.setVisibility(View.INVISIBLE);
				mRenameDialog.dismiss();
			}
		});
	}
	
	/**
	 * Acts as a toggle. Tapping the row that is playing stops it, and tapping another row while
	 * something plays switches to that row. When the player exists but is idle, it is reset and
	 * the row starts.
	 */
	public void play() {
		ItemBean ib = mItemList.get(mNowListItem);
		if (mMediaPlayer == null) {
			play_item(ib);
		} else {
			if (mMediaPlayer.isPlaying()) {
				if (mNowListItem == mNowPlayingItem) {
					play_stop();
				} else {
					play_stop();
					play_item(ib);
				}
			} else {
				// Bounds check, because a reload may have shrunk the list since playback began.
				if (mNowPlayingItem != -1 && mNowPlayingItem < mItemList.size()) {
					mItemList.get(mNowPlayingItem).playing = false;
				}
				mMediaPlayer.reset();
				mNowPlayingItem = -1;
				play_item(ib);
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A new MediaPlayer is made on each call, after the previous one is released. The polling and
	 * mNowPlayingItem are set only after prepare succeeds; if prepare fails, the error is shown
	 * and the item stays unmarked.
	 */
	public void play_item(ItemBean ib) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		try {
			mMediaPlayer.setDataSource(ib.file.getPath());
			mMediaPlayer.prepare();
			int duration = mMediaPlayer.getDuration();
			mPlayingBar.setMax(duration);
			mPlayingEndtime.setText(NF.millsToTimeFormat(duration));
			mPlayingLinearlayout.setVisibility(View.VISIBLE);
			mHandler.post(updateThread);
			mMediaPlayer.start();
			ib.playing = true;
			mNowPlayingItem = mNowListItem;
		} catch (Exception e) {
			e.printStackTrace();
			NF.alert(RecordingListActivity.this, R.string.error);
		}
	}
	
	/**
	 * Does nothing when no player has been created yet. Otherwise it resets the player, hides the
	 * play bar, stops the polling, and clears the play icon if that row still exists.
	 */
	public void play_stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mPlayingLinearlayout.setVisibility(View.GONE);
			mHandler.removeCallbacks(updateThread);
			if (mNowPlayingItem != -1) {
				if (mNowPlayingItem < mItemList.size()) {
					mItemList.get(mNowPlayingItem).playing = false;
				}
				mNowPlayingItem = -1;
			}
		}
	}

	public void edit() {
		ItemBean ib = mItemList.get(mNowListItem);
		// Opens the editor activity named by its full class, passing the file path as the intent
		// data and the title as an extra.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(ib.file.getAbsolutePath()));
		intent.putExtra("title", ib.filename);
		intent.putExtra("fromSavedList", true);
		intent.setClassName("com.torterio.recorder", "com.torterio.recorder.edit.EditActivity");
		startActivity(intent);
	}
	
	public void rename() {
		ItemBean ib = mItemList.get(mNowListItem);
		mRenameFilenameText.setText(ib.filename);
		mRenameDialog.show();
	}
	
	/**
	 * The media store row is matched by _id and gets the new title and path. The old path is then
	 * broadcast under the delete action, so receivers drop the old path.
	 */
	public void afterRename(ItemBean ib, String newName, String path, String oldPath) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, newName);
		values.put(MediaStore.Audio.Media.DATA, path);
		String where = MediaStore.Audio.Media._ID + " = " + ib._id;
		getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, null);
		// getRecordingList reloads on a worker thread, so the list on screen updates later, not
		// when this call returns.
		getRecordingList();
		Intent intent = new Intent("com.torterio.recorder.delete_recording");
		intent.putExtra("extra_delete_recording_path", oldPath);
		sendBroadcast(intent);
	}
	
	public void delete() {
		// Captured as final, so the dialog deletes the row that was shown even if mNowListItem
		// changes before the user confirms.
		final ItemBean ib = mItemList.get(mNowListItem);
		new AlertDialog.Builder(RecordingListActivity.this)
		.setTitle(ib.filename)
		.setMessage(R.string.delete_msg)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				play_stop();
				if (ib.file.delete()) {
					afterDelete(ib._id, ib.getFilepath());
					NF.alertL(RecordingListActivity.this, R.string.operation_completed);
				} else {
					NF.alertL(RecordingListActivity.this, R.string.operation_failed);
				}
				// Reloads whether or not the file was removed, so the list matches what is on
				// disk.
				getRecordingList();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
	
	/**
	 * Removes the media store row by _id and announces the removed path with the same broadcast
	 * that rename uses.
	 */
	public void afterDelete(String _id, String filepath) {
		String where = MediaStore.Audio.Media._ID + " = " + _id;
		getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
		Intent intent = new Intent("com.torterio.recorder.delete_recording");
		intent.putExtra("extra_delete_recording_path", filepath);
		sendBroadcast(intent);
	}
	
	public void send() {
		ItemBean ib = mItemList.get(mNowListItem);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_email_subject));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ib.file));
		intent.setType("audio/*");
		// Caught so that a device with no app to handle ACTION_SEND shows an error instead of
		// crashing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			NF.alert(RecordingListActivity.this, R.string.error);
		}
	}
	
	public void set_as_dialog_show() {
		mSetAsRingDialog.show();
	}
	
	/**
	 * First flags the media store row as a ringtone, notification or alarm, then sets it as the
	 * default for that type. If which matches none of the three cases, values stays empty and type
	 * stays at its initial value.
	 */
	public void set_as(int which) {
		ItemBean ib = mItemList.get(mNowListItem);
		ContentValues values = new ContentValues();
		int type = 0;
		switch (which) {
		case RING_CALLER:
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			type = RingtoneManager.TYPE_RINGTONE;
			break;
		case RING_NOTIFICATION:
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			type = RingtoneManager.TYPE_NOTIFICATION;
			break;
		case RING_ALARM:
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			type = RingtoneManager.TYPE_ALARM;
			break;
		}
		String where = MediaStore.Audio.Media._ID + " = " + ib._id;
		getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, null);
		// The content URI comes from the row _id. For example, _id "42" gives the external audio
		// URI with "/42" appended.
		Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(ib._id));
		try {
			// Caught so that a failure here, such as the system refusing the change, shows
			// "operation failed" instead of crashing.
			RingtoneManager.setActualDefaultRingtoneUri(RecordingListActivity.this, type, newUri);
			NF.alert(RecordingListActivity.this, R.string.operation_completed);
		} catch (Exception e) {
			NF.alert(RecordingListActivity.this, R.string.operation_failed);
		}
	}

	public void show_details() {
		ItemBean ib = mItemList.get(mNowListItem);
		DetailsView dv = new DetailsView(RecordingListActivity.this,
				ib.file.getName(), ib.dateStr, ib.file.getParent(), NF.millsToTimeFormat(ib.duration), Formatter.formatFileSize(RecordingListActivity.this, ib.size));
		dv.show();
	}
	
	public void setListeners() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Ignores positions past the end of the list, since the list may have been
				// reloaded between drawing and the click.
				if (position < mItemList.size()) {
					mNowListItem = position;
					mOperationDialog.show();
				}
			}
		});
	}
	
	public void getRecordingList(int flag) {
		ArrayList<ItemBean> itemList = new ArrayList<ItemBean>();
		// Scans the recordings folder directly on the calling thread, taking dates from the file
		// times and not from the media store.
		String parentDir = NF.SDCardPath + "/torterio/recorder";
		File dirFile = new File(parentDir);
		if (dirFile.exists()) {
			mNoRecordingText.setVisibility(View.GONE);
			File[] files = dirFile.listFiles();
			int count = files.length;
			File file;
			for (int i = 0; i < count; i++) {
				file = files[i];
				if (file.getName().endsWith(".amr")) {
					ItemBean ib = new ItemBean();
					ib.file = file;
					ib.filename = NF.getFilename(file.getName());
					ib.date = file.lastModified();
					ib.dateStr = DateUtils.formatDateTime(RecordingListActivity.this, ib.date, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
					ib.playing = false;
					itemList.add(ib);
				}
			}
			if (itemList.size() == 0) {
				mNoRecordingText.setVisibility(View.VISIBLE);
				mItemList.clear();
				NF.alert(RecordingListActivity.this, R.string.no_recording);
			} else {
				mNoRecordingText.setVisibility(View.GONE);
				NF.log("mItemList.size():" + itemList.size());
				// Sorts newest first by last-modified time.
				Collections.sort(itemList, new Comparator<ItemBean>() {
					public int compare(ItemBean arg0, ItemBean arg1) {
						// Newest first; equal dates compare as equal.
						return Long.compare(arg1.date, arg0.date);
					}
				});
				mItemList.clear();
				mItemList = itemList;
				mListAdapter.notifyDataSetChanged();
			}
		} else {
			mNoRecordingText.setVisibility(View.VISIBLE);
			NF.alert(RecordingListActivity.this, R.string.no_recording);
		}
	}
	
	//get data from content provider
	public void data_get() {
		ArrayList<ItemBean> itemList = new ArrayList<ItemBean>();
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.DISPLAY_NAME
				},
				MediaStore.Audio.Media.MIME_TYPE + "= ?",
				new String[]{"audio/amr"},
				null
		);
		if (cursor != null && cursor.moveToFirst()) {
			ItemBean ib;
			while (!cursor.isAfterLast()) {
				ib = new ItemBean();
				ib.set_id(cursor.getString(0));
				if (cursor.getString(0) != null) {
					ib.set_id(cursor.getString(0));
				}
				if (cursor.getString(1) != null) {
					ib.setFilename(cursor.getString(1));
				}
				if (cursor.getString(2) != null) {
					ib.setFilepath(cursor.getString(2));
				}
				// Size and duration are set only when their column is not null, so missing values
				// keep the ItemBean defaults.
				if (cursor.getString(3) != null) {
					ib.setSize(cursor.getLong(3));
				}
				if (cursor.getString(4) != null) {
					ib.setDuration(cursor.getInt(4));
				}
				ib.setPlaying(false);
				itemList.add(ib);
				cursor.moveToNext();
			}
			File file;
			for (int i = 0; i < itemList.size(); i++) {
				file = new File(itemList.get(i).getFilepath());
				if (file.exists()) {
					ib = itemList.get(i);
					ib.setFile(file);
					ib.setDate(file.lastModified());
					ib.setDateStr(DateUtils.formatDateTime(RecordingListActivity.this, ib.date, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
				} else {
					// The i-- keeps the loop on the element that slid into the gap. For [A, B, C]
					// with B missing, i goes from 1 to 0 and then back to 1, so C is checked next.
					itemList.remove(i--);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		//begin ui operation
		if (itemList.size() == 0) {
			mOriginItemList.clear();
			call(UI_NO_RECORDING_SHOW);
		} else {
			call(UI_NO_RECORDING_DISMISS);
			NF.log("mItemList.size():" + itemList.size());
			// Newest first; equal dates compare as equal, as the sort's contract asks.
			try {
				Collections.sort(itemList, new Comparator<ItemBean>() {
					public int compare(ItemBean arg0, ItemBean arg1) {
						return Long.compare(arg1.date, arg0.date);
					}
				});
			} catch (IllegalArgumentException e) {
			}
			mOriginItemList.clear();
			// Swaps in the new list. ui() copies it into mItemList on the main thread.
			mOriginItemList = itemList;
		}
	}
	
	public void exit() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.exit_msg)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
	
	//handler callback
	ProgressDialog loadingDialog = null;
	/**
	 * Builds a fresh Message each time and sets its code in the overload below.
	 */
	public final void call(int what) {
		call(what, new Message());
	}
	
	public final void call(int what, Message msg) {
		try {
			msg.what = what;
			mHandler1.sendMessage(msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Always runs on the main thread through mHandler1.
	 */
	public void ui(int what, Message msg) {
		switch (what) {
		case UI_LOADING_DIALOG_SHOW:
			// Indeterminate and cancelable. UI_LOADING_DIALOG_CLOSE dismisses it only if it is
			// still showing.
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
			break;
		case UI_LIST_REFRESH_AFTER_LOAD:
			if (mItemList == null) {
				mItemList = new ArrayList<ItemBean>();
			} else {
				mItemList.clear();
			}
			// Copies the items instead of sharing the list, so the list the adapter reads changes
			// only on the main thread.
			mItemList.addAll(mOriginItemList);
			mListAdapter.notifyDataSetChanged();
			break;
		case UI_LOADING_DIALOG_CLOSE:
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			break;
		case UI_NO_RECORDING_SHOW:
			mNoRecordingText.setVisibility(View.VISIBLE);
			break;
		case UI_NO_RECORDING_DISMISS:
			mNoRecordingText.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The messages queue in the order sent, so the list refresh is handled before the loading
	 * dialog closes.
	 */
	public void getRecordingList() {
		new Thread(new Runnable() {
			public void run() {
				call(UI_LOADING_DIALOG_SHOW);
				data_get();
				call(UI_LIST_REFRESH_AFTER_LOAD);
				call(UI_LOADING_DIALOG_CLOSE);
			}
		}).start();
	}
	
	class ListAdapter extends BaseAdapter {
		ItemBean ib;
		@Override
		public int getCount() {
			// Returns 0 when mItemList is null.
			return mItemList == null ? 0 : mItemList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For positions outside the list, the recycled view is returned unchanged, and it may
			// be null.
			if (mItemList == null || mItemList.size() == 0 || position > mItemList.size() - 1) {
				return convertView;
			}
			ViewHolder holder;
			// Inflates the row layout only when there is no recycled view. Each ViewHolder caches
			// its row's child views in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recording_list_item, null);
				holder = new ViewHolder();
				holder.filename = (TextView) convertView.findViewById(R.id.saved_list_item_filename_textview);
				holder.date = (TextView) convertView.findViewById(R.id.saved_list_item_date_textview);
				holder.play = (ImageView) convertView.findViewById(R.id.saved_list_item_play_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ib = mItemList.get(position);
			holder.filename.setText(ib.filename);
			holder.date.setText(ib.dateStr);
			// The play icon shows only for the row whose ItemBean is marked as playing.
			if (ib.playing) {
				holder.play.setVisibility(View.VISIBLE);
			} else {
				holder.play.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView filename, date;
			ImageView play;
		}
	}
	
	/**
	 * Seeks only when the user releases the thumb and a track is playing. Dragging while idle
	 * moves the thumb only.
	 */
	class PlayingBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsChanging = true;
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.seekTo(mPlayingBar.getProgress());
			}
			mIsChanging = false;
		}
	}
}
