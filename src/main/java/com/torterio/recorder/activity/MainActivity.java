/*
 * Runs the recorder's main screen: it wires the drawer menu, banner ad and three buttons, and
 * hands the work of recording and playing to a RecordPresenter. Clicks on the buttons go to the
 * presenter, except that the record button first checks permissions, mounted storage and free
 * space. The presenter answers through PresenterCallback with a state and times, which are redrawn
 * on the UI thread. mErrorUiMessage and mSampleInterrupted carry a blocking or limit reason from
 * the click path or updateTimeRemaining into the next idle, pause or completed redraw, which shows
 * the message once as a toast. Lifecycle events are forwarded to the presenter and the ad
 * presenter.
 */
package com.torterio.recorder.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.torterio.base.Constants.RecorderState;
import com.torterio.base.NS;
import com.torterio.base.dialog.MessageDialog;
import com.torterio.base.utils.LogUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.recorder.R;
import com.torterio.recorder.ad.GoogleAdPresenter;
import com.torterio.recorder.record.RecordPresenter;
import com.torterio.recorder.record.RemainingTimeCalculator;
import com.torterio.recorder.setting.AboutActivity;
import com.torterio.recorder.setting.SettingActivity;
import com.torterio.recorder.view.VUMeter;

public class MainActivity extends AppCompatActivity
	implements NavigationView.OnNavigationItemSelectedListener {

	private final String TAG = "MainActivity";
	/**
	 * Bit rate given to the remaining-time calculator in initViews, so its estimate of how long
	 * recording can go on is based on this rate.
	 */
	private static final int BITRATE_AMR = 5900;
	private ImageView mPlayButton;
	private ImageView mRecordButton;
	private ImageView mListBtn;
	private ImageView mStateLED;
	private TextView mStateMessage;
	private TextView mRecordingName;
	private ProgressBar mPlayingProgress;
	private VUMeter mVUMeter;

	private Drawable mPauseButtonDrawable;
	private Drawable mStopButtonDrawable;
	private Drawable mPlayButtonDrawable;
	private Drawable mRecordButtonDrawable;
	private Drawable mDiscardButtonDrawable;
	private Drawable mListButtonDrawable;
	private Drawable mCompleteButtonDrawable;

	private String mErrorUiMessage = null; // Some error messages are displayed in the UI,
	/**
	 * Set when recording was refused or stopped at a limit. The idle, pause and completed redraws
	 * then show the idle LED and hide the VU meter. A successful record click clears it.
	 */
	private boolean mSampleInterrupted = false;


	private TextView mTimerView;
	private RemainingTimeCalculator mRemainingTimeCalculator;
	/**
	 * One listener shared by the record, play and list buttons; onClick tells them apart by view
	 * id.
	 */
	private ViewClickProcessor mViewClickProcessor = new ViewClickProcessor();  // View click事件处理
	public static MainActivity mActivity;

	/**
	 * Format string filled with hours, minutes and seconds, in that order, by
	 * updateTimeAndProgress.
	 */
	private String mTimerFormat;
	private GoogleAdPresenter mAdPresenter;
	private RecordPresenter mPresenter;
	private PresenterCallback mPresenterCallback = new PresenterCallback();
	/**
	 * Starts true for each new activity instance, so only the first denied record click asks for
	 * permissions; later denied clicks only show a toast.
	 */
	private boolean mIsFirstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Kept in a static field so other classes can reach the running activity; it is replaced
		// by each new instance and cleared when this one is destroyed.
		mActivity = this;
		// init must run before initViews, because initViews passes the banner view to
		// mAdPresenter, which init creates.
		init();
		initViews();
	}

	private void init() {
		mAdPresenter = new GoogleAdPresenter(this, "MainActivity");
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		//设置横幅广告
		mAdPresenter.setupBannerAd(findViewById(R.id.publisher_adView));
		// The presenter is created and given its callback before startService, so any state it
		// reports can already reach PresenterCallback.
		mPresenter = new RecordPresenter(this);
		mPresenter.setCallback(mPresenterCallback);
		mPresenter.startService();

		// Read once here and reused on every timer update rather than looked up per tick.
		mTimerFormat = getResources().getString(R.string.timer_format);

		mRecordButton   = findViewById(R.id.main_activity_record_button);
		mPlayButton     = findViewById(R.id.main_activity_play_button);
		mListBtn        = findViewById(R.id.main_activity_list_button);
		mStateLED       = findViewById(R.id.stateLED);
		mStateMessage   = findViewById(R.id.stateMessage1);
		mPlayingProgress = findViewById(R.id.stateProgressBar);
		mTimerView      = findViewById(R.id.main_activity_time_view);
		mRecordingName  = findViewById(R.id.main_activity_recording_name_textview);
		mVUMeter = findViewById(R.id.uvMeter);

		mRecordButton.setOnClickListener(mViewClickProcessor);
		mPlayButton.setOnClickListener(mViewClickProcessor);
		mListBtn.setOnClickListener(mViewClickProcessor);

		// Created after the button listeners are set, but before any click can run, since clicks
		// wait for the UI thread that is running this method.
		mRemainingTimeCalculator = new RemainingTimeCalculator();
		mRemainingTimeCalculator.setBitRate(BITRATE_AMR);

		initButtonDrawable();
	}

	private void initButtonDrawable() {
		// Each button state later swaps one of these cached drawables into the image views, so
		// they are loaded once here.
		mRecordButtonDrawable = getResources().getDrawable(R.drawable.button_record_bg);
		mPlayButtonDrawable = getResources().getDrawable(R.drawable.button_play_bg);
		mListButtonDrawable = getResources().getDrawable(R.drawable.button_list_bg);
		mPauseButtonDrawable = getResources().getDrawable(R.drawable.button_pause_bg);
		mStopButtonDrawable = getResources().getDrawable(R.drawable.button_stop_bg);
		mDiscardButtonDrawable = getResources().getDrawable(R.drawable.button_discard_bg);
		mCompleteButtonDrawable = getResources().getDrawable(R.drawable.button_complete_bg);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// The presenter is told when the screen becomes visible or hidden so it can follow the
		// host's lifecycle.
		mPresenter.onHostStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		mPresenter.onHostStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null checks keep these calls harmless if the ad presenter was never created.
		if (mAdPresenter != null) {
			mAdPresenter.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdPresenter != null) {
			mAdPresenter.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static reference; clearing it only when
		// it still points here keeps that newer one reachable.
		if (mActivity == this) {
			mActivity = null;
		}
		if (mAdPresenter != null) {
			mAdPresenter.destroy();
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back first closes an open drawer, and only leaves the screen when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		switch (id) {
			case R.id.nav_setting:
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.nav_about:
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);
				break;
		}

		// The drawer closes after any item, including ids not handled above, and true marks the
		// item as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private class ViewClickProcessor implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the presenter reports its service as unusable, so no button
			// acts before it is ready.
			if (mPresenter.isServiceInvalid()) {
				return;
			}

			switch (v.getId()) {
				case R.id.main_activity_play_button:
					mPresenter.onPlayBtnClick();
					break;
				case R.id.main_activity_record_button: {
					LogUtils.d(TAG, "onclick_record_button....");
					// The calculator is reset on every record click, before the checks, so its
					// disk-space and time figures start fresh for this attempt.
					mRemainingTimeCalculator.reset();

					// Recording needs both the audio and the storage permission. A denied click
					// returns here without recording, whether it requests permissions or only
					// shows a toast.
					if (!checkPermission()) {
						if (mIsFirstRun) {
							mIsFirstRun = false;
							requestPermission();
						} else {
							// The toast names storage when that permission is missing; otherwise
							// the audio permission must be the one missing.
							if (!checkStoragePermission()) {
								ToastUtils.alert(MainActivity.this, "NO STORAGE PERMISSION.");
							} else {
								ToastUtils.alert(MainActivity.this, "NO RECORD PERMISSION.");
							}
						}
						return;
					}

					// A missing card or a full disk is reported by redrawing the idle state. That
					// redraw runs at once on the UI thread and shows the stored message through
					// showToastMessage.
					if (!NS.isExternalStorageMounted()) {
						mSampleInterrupted = true;
						mErrorUiMessage = getString(R.string.insert_sd_card);

						mPresenterCallback.updateUi(RecorderState.IDLE, "");
						return;
					} else if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
						mSampleInterrupted = true;
						mErrorUiMessage = getString(R.string.storage_is_full);
						mPresenterCallback.updateUi(RecorderState.IDLE, "");
						return;
					}
					// Clears any earlier error and interruption so a later update does not repeat
					// an old toast or the idle LED.
					mErrorUiMessage = null;
					mSampleInterrupted = false;

					//通知正在播放的音乐已经停止
					mPresenter.noticeStopAudioPlayback();
					LogUtils.d(TAG, "after stopPlaying audio playback....");

					mPresenter.onRecordBtnClick();
					break;
				}
				case R.id.main_activity_list_button:
					mPresenter.onListBtnClick();
					break;
			}
		}

		private void onClickPlayBtn() {

		}

		private void onClickRecordBtn() {

		}

		private void onClickListBtn() {

		}
	}

	private class InterstitialAdViewClickProcessor implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view is hidden only when the ad presenter reports that the interstitial
			// was shown.
			final boolean result  = mAdPresenter.showInterstitialAd(MainActivity.this);
			if (result) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateRecordingName(int state, String recordingName) {
		mRecordingName.setText(recordingName);
		// The state argument is a View visibility constant, such as View.VISIBLE or
		// View.INVISIBLE, not a recorder state.
		mRecordingName.setVisibility(state);
	}

	/**
	 * The same pattern is used for all three buttons: each state sets whether the button is
	 * enabled and which cached drawable it shows.
	 */
	private void updateRecordButton(boolean enable, Drawable drawable) {
		mRecordButton.setEnabled(enable);
		mRecordButton.setImageDrawable(drawable);
	}

	private void updatePlayButton(boolean enable, Drawable drawable) {
		mPlayButton.setEnabled(enable);
		mPlayButton.setImageDrawable(drawable);
	}

	private void updateListButton(boolean enable, Drawable drawable) {
		mListBtn.setEnabled(enable);
		mListBtn.setImageDrawable(drawable);
	}

	private void showToastMessage(String msg) {
		// A null or empty message does nothing, so redraws without a stored error show no toast.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		ToastUtils.alert(MainActivity.this, msg);
		// The stored error is shown once, not on every later redraw.
		mErrorUiMessage = null;
	}

	/**
	 * Update the remaining recording time. This method gets called
	 * with every recording progress update.
	 */
	private void updateTimeRemaining() {
		// Update the text area with the remaining recording time.
		long t = mRemainingTimeCalculator.timeRemaining();
		// Zero or less means a limit was hit, and the recording is completed at once instead of
		// showing a countdown.
		if (0 >= t) {
			// A limit was reached: complete the recording and remember the reason.
			mSampleInterrupted = true;

			int limit = mRemainingTimeCalculator.currentLowerLimit();
			// The limit kind picks the stored message: the disk-space limit gives storage_is_full,
			// the value 1 gives max_length_reached, and any other value leaves no message.
			switch (limit) {
				case RemainingTimeCalculator.DISK_SPACE_LIMIT:
					mErrorUiMessage
							= getResources().getString(R.string.storage_is_full);
					break;
				case 1:
					mErrorUiMessage
							= getResources().getString(R.string.max_length_reached);
					break;
				default:
					mErrorUiMessage = null;
					break;
			}

			// Completing here ends and saves the recording; the error message set above is shown
			// later, when the presenter reports the completed state.
			mPresenter.completeRecording();
			return;
		}

		Resources res = getResources();
		String timeStr = "";
		// Under 60 the value is shown directly with the seconds string. Under 540 it is shown in
		// minutes, rounded up by one: for example 125 gives 125 / 60 + 1 = 3. At 540 or more the
		// text is set to an empty string.
		if (t < 60) {
			timeStr = String.format(res.getString(R.string.sec_available), t);
		} else if (t < 540) {
			long min = t / 60 + 1;
			timeStr = String.format(res.getString(R.string.min_available), min);
		}
		mStateMessage.setText(timeStr);
	}


	private class PresenterCallback implements RecordPresenter.Callback {
		@Override
		public void updateUi(int state, String recordingName) {
			// A null or empty name becomes an empty string so the name view never gets null.
			if (TextUtils.isEmpty(recordingName)) {
				recordingName = "";
			}
			final String recording_name = recordingName;
			// runOnUiThread runs the redraw at once when called on the UI thread, as in the
			// record-click path, and otherwise posts it there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (state) {
						case RecorderState.IDLE:
							// In idle the play button is disabled and shows the play drawable,
							// while record and list stay enabled.
							updatePlayButton(false, mPlayButtonDrawable);
							updateRecordButton(true, mRecordButtonDrawable);
							updateListButton(true, mListButtonDrawable);

							mStateMessage.setVisibility(View.INVISIBLE);
							mStateLED.setVisibility(View.VISIBLE);
							mStateLED.setImageResource(R.drawable.idle_led);

							updateRecordingName(View.INVISIBLE, recording_name);
							mVUMeter.setVisibility(View.INVISIBLE);
							mPlayingProgress.setVisibility(View.INVISIBLE);
							if (mSampleInterrupted) {
								mStateLED.setImageResource(R.drawable.idle_led);
								mStateLED.setVisibility(View.VISIBLE);
								mVUMeter.setVisibility(View.INVISIBLE);
							}
							// Only the idle, pause and completed states show the stored error;
							// recording and playing keep it until one of those states arrives.
							showToastMessage(mErrorUiMessage);
							break;
						case RecorderState.RECORDING:
							// While recording, the play button shows the complete drawable and the
							// list button shows the discard drawable, so the same three buttons
							// now finish or drop the take.
							updatePlayButton(true, mCompleteButtonDrawable);
							updateRecordButton(true, mPauseButtonDrawable);
							updateListButton(true, mDiscardButtonDrawable);

							mStateMessage.setVisibility(View.VISIBLE);
							mStateLED.setVisibility(View.VISIBLE);
							mStateLED.setImageResource(R.drawable.recording_led);

							updateRecordingName(View.VISIBLE, recording_name);
							mVUMeter.setVisibility(View.VISIBLE);
							mPlayingProgress.setVisibility(View.INVISIBLE);
							break;
						// Pause keeps the recording name and VU meter visible but shows the record
						// drawable, so the record button can resume.
						case RecorderState.PAUSE:
							updatePlayButton(true, mCompleteButtonDrawable);
							updateRecordButton(true, mRecordButtonDrawable);
							updateListButton(true, mDiscardButtonDrawable);

							mStateMessage.setVisibility(View.GONE);
							mStateLED.setVisibility(View.VISIBLE);
							mStateLED.setImageResource(R.drawable.recording_led);

							updateRecordingName(View.VISIBLE, recording_name);
							mVUMeter.setVisibility(View.VISIBLE);
							mPlayingProgress.setVisibility(View.INVISIBLE);
							if (mSampleInterrupted) {
								mStateLED.setImageResource(R.drawable.idle_led);
								mStateLED.setVisibility(View.VISIBLE);
								mVUMeter.setVisibility(View.INVISIBLE);
							}
							showToastMessage(mErrorUiMessage);
							break;
						// A completed take shows play and list again and keeps its name visible.
						case RecorderState.COMPLETED:
							updatePlayButton(true, mPlayButtonDrawable);
							updateRecordButton(true, mRecordButtonDrawable);
							updateListButton(true, mListButtonDrawable);

							mStateMessage.setVisibility(View.GONE);
							mStateLED.setVisibility(View.INVISIBLE);

							mVUMeter.setVisibility(View.INVISIBLE);
							mPlayingProgress.setVisibility(View.INVISIBLE);

							updateRecordingName(View.VISIBLE, recording_name);
							if (mSampleInterrupted) {
								mStateLED.setImageResource(R.drawable.idle_led);
								mStateLED.setVisibility(View.VISIBLE);
								mVUMeter.setVisibility(View.INVISIBLE);
							}
							showToastMessage(mErrorUiMessage);
							break;
						case RecorderState.PLAYING:
							// During playback the play button shows stop, and record and list are
							// disabled until playback ends.
							updatePlayButton(true, mStopButtonDrawable);
							updateRecordButton(false, mRecordButtonDrawable);
							updateListButton(false, mListButtonDrawable);

							mStateMessage.setVisibility(View.GONE);
							mStateLED.setVisibility(View.INVISIBLE);

							mVUMeter.setVisibility(View.INVISIBLE);
							mPlayingProgress.setVisibility(View.VISIBLE);

							updateRecordingName(View.VISIBLE, recording_name);
							break;

					}
					// Redrawn after every state so the meter matches its new visibility.
					mVUMeter.invalidate();
				}
			});
		}

		@Override
		public void updateTimeAndProgress(int state, final long progress, final long length, final int playerPosition, final int duration, final int audioSessionId, final int amplitude) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long timeInSeconds = 0;
					switch (state) {
						case RecorderState.RECORDING:
							// The presenter's times are in milliseconds and are shown in whole
							// seconds. While recording the two times are summed, e.g. 30000 ms plus
							// 15000 ms shows 45 seconds.
							timeInSeconds = (progress + length)/1000;
							// The amplitude only feeds the VU meter while recording.
							setMaxAmplitude(amplitude);
							break;
						case RecorderState.PLAYING:
							// While playing, the timer shows progress alone, and the progress bar
							// uses the player position against the duration.
							timeInSeconds = progress/1000;
							mPlayingProgress.setMax(duration);
							mPlayingProgress.setProgress(playerPosition);
							break;
						case RecorderState.IDLE:
							timeInSeconds = 0;
							break;
						default:
							// Other states, such as pause and completed, show only the length.
							timeInSeconds = length/1000;
							break;
					}

					// The seconds are split into h:m:s by dividing and taking remainders: for
					// example 3725 s gives 1 hour, leaves 125, then 2 minutes and 5 seconds.
					long hours = (timeInSeconds) / (60*60);
					timeInSeconds = (timeInSeconds)%(60*60);
					long minutes = (timeInSeconds) / 60;
					timeInSeconds = (timeInSeconds)%60;
					String totalTime = String.format(mTimerFormat, hours, minutes, timeInSeconds);
					mTimerView.setText(totalTime);
					// After the time, so a recording completed at a limit keeps its saved length.
					if (state == RecorderState.RECORDING) {
						updateTimeRemaining();
					}
				}
			});
		}

		@Override
		public void setMaxAmplitude(final int amplitude) {
			// Posted to the UI thread so it can be called from outside this class's redraw code as
			// well; the null check skips updates if the meter view is absent.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mVUMeter != null) {
						mVUMeter.setMaxAmplitude(amplitude);
					}
				}
			});
		}

		@Override
		public void onDiscardClick() {
			// Only the right button acts, asking the presenter to discard the recording; the left
			// button takes no action.
			MessageDialog dialog = new MessageDialog(MainActivity.this);
			dialog.setTitle(getString(R.string.discard));
			dialog.setContent(getString(R.string.discard_msg));
			dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
				@Override
				public void onLeftButtonClick() {

				}

				@Override
				public void onRightButtonClick() {
					mPresenter.discardRecording();
				}
			});
			dialog.show();
		}

		@Override
		public void showAlertMessage(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shown in one-button mode with the app name as title; neither listener takes
					// any action.
					MessageDialog dialog = new MessageDialog(MainActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setContent(message);
					dialog.setOneButtonMode(true);
					dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
						@Override
						public void onLeftButtonClick() {
							//do nothing
						}

						@Override
						public void onRightButtonClick() {

						}
					});
					dialog.show();
				}
			});

		}


	}

	private boolean checkStoragePermission() {
		// Returns whether the storage permission is granted; it only picks which toast the record
		// click shows.
		int state = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (state == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private boolean checkRecordPermission() {
		int state = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		if (state == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private boolean checkPermission() {
		// Both permissions must be granted; the storage check only runs when audio is already
		// granted.
		int state = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		if (state == PackageManager.PERMISSION_GRANTED) {
			state = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (state == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	private void requestPermission() {
		// Both permissions are requested together in one call.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				123);
	}
}
