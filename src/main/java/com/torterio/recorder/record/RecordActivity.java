/*
 * Drives the recorder's main screen. Button presses go to RecordPresenter, and the state and
 * progress the presenter reports back redraw the buttons, LED, VU meter, timer and playback bar.
 * Lifecycle events are forwarded to the presenter, which binds the recording service in onStart
 * and unbinds it in onStop. Each callback posts its view work with runOnUiThread, so it may arrive
 * from any thread. Storage errors and time limits are kept in mErrorUiMessage and
 * mSampleInterrupted until a later redraw shows them.
 */
package com.torterio.recorder.record;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torterio.base.Constants.RecorderState;
import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.base.dialog.MessageDialog;
import com.torterio.base.utils.LogUtils;
import com.torterio.base.utils.ShareUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.core.AppRuntime;
import com.torterio.recorder.R;
import com.torterio.recorder.setting.SettingActivity;
import com.torterio.recorder.view.VUMeter;

public class RecordActivity extends AdActivity implements View.OnClickListener,
		RecordPresenter.Callback {

	/**
	 * Static reference to the last created instance, set in onCreate and cleared in onDestroy.
	 */
	public static Activity mActivity;

	/**
	 * 日志tag
	 */
	private static final String TAG = "RecordActivity";

	/**
	 * 录音、播放按钮
	 */
	private ImageView mRecordButton, mPlayButton, mListBtn, mStateLED;
	private ProgressBar mPlayingProgress;

	private int mAudioSessionId;

	private View mSettingBtn;

	/**
	 * 录音状态提示label
	 */
	private TextView mStateMessage, mTimerView, mRecordingName;

	private VUMeter mVUMeter;

	private Drawable mRecordButtonDrawable, mStopButtonDrawable,
			mPauseButtonDrawable, mPlayButtonDrawable, mListButtonDrawable,
			mDiscardButtonDrawable, mCompleteButtonDrawable;

	/**
	 * 用来格式化录音时间
	 */
	private String mTimerFormat;
	private static final int BITRATE_AMR = 5900;

	/**
	 * Set when recording cannot start or was stopped for lack of time or space. The next record press
	 * that passes the storage checks clears it; until then the idle LED shows.
	 */
	private boolean mSampleInterrupted = false;

	/**
	 * A message waiting to be toasted on a later redraw of an idle, paused or completed state.
	 * showToastMessage clears it once shown, so each error appears at most once; null or empty
	 * means there is nothing to show.
	 */
	private String mErrorUiMessage = null; // Some error messages are displayed
											// in the UI,
	// not a dialog. This happens when a recording
	// is interrupted for some reason.

	/**
	 * 计算可录制时间长度
	 */
	private RemainingTimeCalculator mRemainingTimeCalculator;

	private RecordPresenter mPresenter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_activity);
		mActivity = this;
		// Runs after setContentView because init looks up its views in that layout.
		init();

	}

	/**
	 * 初始化
	 */
	private void init() {
		initBannerAd(true);
		initInterstitialAd(true, R.id.main_activity_ad_button);

		// The callback is set before the service is started here and bound in onStart, so the
		// state pushed on connection reaches this screen.
		mPresenter = new RecordPresenter(this);
		mPresenter.setCallback(this);
		// A started service keeps running after onStop unbinds it, unlike a service kept alive
		// only by binding.
		mPresenter.startService();
		mTimerFormat = getResources().getString(R.string.timer_format);

		// 初始化
		mRecordButton = (ImageView) findViewById(R.id.main_activity_record_button);
		mPlayButton = (ImageView) findViewById(R.id.main_activity_play_button);
		mListBtn = (ImageView) findViewById(R.id.main_activity_list_button);
		mStateLED = (ImageView) findViewById(R.id.stateLED);
		mStateMessage = (TextView) findViewById(R.id.stateMessage1);
		mPlayingProgress = (ProgressBar) findViewById(R.id.stateProgressBar);
		mTimerView = (TextView) findViewById(R.id.main_activity_time_view);
		mRecordingName = (TextView) findViewById(R.id.main_activity_recording_name_textview);
		mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
		mSettingBtn = findViewById(R.id.main_activity_setting_btn);

		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		mRecordButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mListBtn.setOnClickListener(this);

		// Created once and reset on every record press, including presses that pause or resume.
		mRemainingTimeCalculator = new RemainingTimeCalculator();
		mRemainingTimeCalculator.setBitRate(BITRATE_AMR);

		// The drawables are loaded once, so updateUi only swaps references between them.
		initButtonDrawable();
	}

	private void initButtonDrawable() {
		mRecordButtonDrawable = getResources().getDrawable(
				R.drawable.button_record_bg);
		mPlayButtonDrawable = getResources().getDrawable(
				R.drawable.button_play_bg);
		mListButtonDrawable = getResources().getDrawable(
				R.drawable.button_list_bg);
		mPauseButtonDrawable = getResources().getDrawable(
				R.drawable.button_pause_bg);
		mStopButtonDrawable = getResources().getDrawable(
				R.drawable.button_stop_bg);
		mDiscardButtonDrawable = getResources().getDrawable(
				R.drawable.button_discard_bg);
		mCompleteButtonDrawable = getResources().getDrawable(
				R.drawable.button_complete_bg);
	}

	@Override
	public void onDiscardClick() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(getString(R.string.discard));
		dialog.setContent(getString(R.string.discard_msg));
		dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
			@Override
			public void onRightButtonClick() {
				mPresenter.discardRecording();
			}

			@Override
			public void onLeftButtonClick() {

			}
		});
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop keeps the service link only while the screen is
		// started.
		mPresenter.onHostStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPresenter.onHostStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mPresenter.onHostResume();
		// Checked again on each resume, so a change to the stored option made while away shows on
		// return.
		checkRedPoint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPresenter.onHostPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points here, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (mActivity == this) {
			mActivity = null;
		}
		mPresenter.onHostDestory();
	}

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View button) {
		// Disabled buttons are ignored, and nothing runs until the service is connected, because
		// the presenter's button handlers read the service state.
		if (!button.isEnabled()) {
			return;
		}
		if (mPresenter.isServiceInvalid())
			return;
		switch (button.getId()) {
		case R.id.main_activity_record_button:
			LogUtils.d(TAG, "onclick_record_button....");

			// Reset before the storage checks on every press of the record button.
			mRemainingTimeCalculator.reset();
			// Either storage failure leaves the recorder untouched. It flags the sample as
			// interrupted, stores the message and redraws as idle, and that redraw toasts the
			// message and clears it.
			if (!NS.isExternalStorageMounted()) {
				mSampleInterrupted = true;
				mErrorUiMessage = getString(R.string.insert_sd_card);
				updateUi(RecorderState.IDLE, "");
			} else {
				if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
					mSampleInterrupted = true;
					mErrorUiMessage = getString(R.string.storage_is_full);
					updateUi(RecorderState.IDLE, "");
				} else {
					// When both checks pass, any earlier error is cleared and other players are
					// asked to pause. The presenter then starts, pauses or continues according to
					// the service state.
					mErrorUiMessage = null;
					mSampleInterrupted = false;
					mPresenter.noticeStopAudioPlayback();
					LogUtils.d(TAG, "after stopPlaying audio playback....");
					mPresenter.onRecordBtnClick();
				}
			}
			break;

		case R.id.main_activity_play_button:
			mPresenter.onPlayBtnClick();
			break;
		case R.id.main_activity_list_button:
			mPresenter.onListBtnClick();
			break;
		}
	}

	@Override
	public void updateTimeAndProgress(final int state,
			final long progress, final long length,
			final int player_position, final int player_duration,
			final int audio_session_id, final int max_amplitude) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long time;
				// The shown time depends on the state: paused shows the saved length, recording
				// adds the running progress to it, idle shows zero, playing shows the playback
				// progress, and any other state shows the saved length.
				if (state == RecorderState.PAUSE) {
					time = length / 1000;
				} else if (state == RecorderState.RECORDING) {
					time = (length + progress) / 1000;
					setMaxAmplitude(max_amplitude);
				} else if (state == RecorderState.IDLE) {
					time = 0;
				} else if (state == RecorderState.PLAYING) {
					time = progress / 1000;
					// The max is set on every tick, so the bar follows the player's current
					// duration.
					mPlayingProgress.setMax(player_duration);
					mPlayingProgress.setProgress(player_position);
					mAudioSessionId = audio_session_id;
				} else {
					time = length / 1000;
				}
				// Example: a length plus progress of 3725000 gives time 3725, printed as 1, 2 and
				// 5 (3725/3600, 3725/60%60, 3725%60).
				String timeStr = String.format(mTimerFormat, time / 3600,
						time / 60 % 60, time % 60);
				mTimerView.setText(timeStr);
				// After the time, so a recording completed at a limit keeps its saved length.
				if (state == RecorderState.RECORDING) {
					updateTimeRemaining();
				}
			}
		});

	}

	@Override
	public void setMaxAmplitude(final int maxAmplitude) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mVUMeter != null)
					mVUMeter.setMaxAmplitude(maxAmplitude);
			}
		});
	}

	@Override
	public void showAlertMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(RecordActivity.this);
				dialog.setTitle(getString(R.string.app_name));
				dialog.setContent(message);
				dialog.setOneButtonMode(true);
				dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {

					@Override
					public void onRightButtonClick() {

					}

					@Override
					public void onLeftButtonClick() {

					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void updateUi(final int state, String recording_name) {
		if (TextUtils.isEmpty(recording_name)) {
			recording_name = "";
		}
		final String recording_name2 = recording_name;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each state sets the enabled flag and icon of all three buttons. In recording and
				// pause, play becomes complete and list becomes discard. Recording also turns
				// record into pause, and playing disables record and list while play becomes stop.
				switch (state) {
				case RecorderState.IDLE:
					// Play is disabled when idle.
					updatePlayButton(false, mPlayButtonDrawable);
					updateRecordButton(true, mRecordButtonDrawable);
					updateListButton(true, mListButtonDrawable);

					mStateMessage.setVisibility(View.INVISIBLE);
					mStateLED.setVisibility(View.VISIBLE);
					mStateLED.setImageResource(R.drawable.idle_led);

					updateRecordingName(View.INVISIBLE, recording_name2);

					mVUMeter.setVisibility(View.INVISIBLE);
					mPlayingProgress.setVisibility(View.INVISIBLE);

					if (mSampleInterrupted) {
						mStateLED.setImageResource(R.drawable.idle_led);
						mStateLED.setVisibility(View.VISIBLE);
						mVUMeter.setVisibility(View.INVISIBLE);
					}
					// The stored error is shown once, on the next redraw of states 0, 2 or 3.
					showToastMessage(mErrorUiMessage);
					break;
				case RecorderState.RECORDING:
					updatePlayButton(true, mCompleteButtonDrawable);
					updateRecordButton(true, mPauseButtonDrawable);
					updateListButton(true, mDiscardButtonDrawable);

					mStateMessage.setVisibility(View.VISIBLE);
					mStateLED.setVisibility(View.VISIBLE);
					mStateLED.setImageResource(R.drawable.recording_led);
					mVUMeter.setVisibility(View.VISIBLE);
					mPlayingProgress.setVisibility(View.INVISIBLE);

					updateRecordingName(View.VISIBLE, recording_name2);
					break;
				case RecorderState.PAUSE:
					updatePlayButton(true, mCompleteButtonDrawable);
					updateRecordButton(true, mRecordButtonDrawable);
					updateListButton(true, mDiscardButtonDrawable);

					mStateMessage.setVisibility(View.GONE);
					mStateLED.setVisibility(View.VISIBLE);
					mStateLED.setImageResource(R.drawable.recording_led);
					mVUMeter.setVisibility(View.VISIBLE);
					mPlayingProgress.setVisibility(View.INVISIBLE);

					updateRecordingName(View.VISIBLE, recording_name2);
					// An interrupted sample shows the idle LED in place of the recording one and
					// hides the meter.
					if (mSampleInterrupted) {
						mStateLED.setImageResource(R.drawable.idle_led);
						mStateLED.setVisibility(View.VISIBLE);
						mVUMeter.setVisibility(View.INVISIBLE);
					}
					showToastMessage(mErrorUiMessage);
					break;
				case RecorderState.COMPLETED:
					updatePlayButton(true, mPlayButtonDrawable);
					updateRecordButton(true, mRecordButtonDrawable);
					updateListButton(true, mListButtonDrawable);

					mStateMessage.setVisibility(View.GONE);
					mStateLED.setVisibility(View.INVISIBLE);
					mVUMeter.setVisibility(View.INVISIBLE);
					mPlayingProgress.setVisibility(View.INVISIBLE);

					updateRecordingName(View.VISIBLE, recording_name2);

					// The LED is hidden for a completed sample but comes back as the idle LED when
					// the sample was interrupted, for example after updateTimeRemaining ended it
					// at a limit.
					if (mSampleInterrupted) {
						mStateLED.setImageResource(R.drawable.idle_led);
						mStateLED.setVisibility(View.VISIBLE);
						mVUMeter.setVisibility(View.INVISIBLE);
					}
					showToastMessage(mErrorUiMessage);
					break;
				case RecorderState.PLAYING:
					updatePlayButton(true, mStopButtonDrawable);
					updateRecordButton(false, mRecordButtonDrawable);
					updateListButton(false, mListButtonDrawable);

					mStateMessage.setVisibility(View.GONE);
					mStateLED.setVisibility(View.INVISIBLE);
					mVUMeter.setVisibility(View.INVISIBLE);
					mPlayingProgress.setVisibility(View.VISIBLE);

					updateRecordingName(View.VISIBLE, recording_name2);
					break;
				default:
					break;

				}
				// Runs for every state, including unknown ones, so the meter redraws with its new
				// visibility and level.
				mVUMeter.invalidate();

			}
		});

	}

	private void updateRecordingName(int visible, String recording_name) {
		mRecordingName.setText(recording_name);
		mRecordingName.setVisibility(visible);
	}

	/**
	 * Each helper sets the enabled flag and the icon together; onClick ignores presses on disabled
	 * buttons.
	 */
	private void updatePlayButton(boolean enable, Drawable drawable) {
		mPlayButton.setEnabled(enable);
		mPlayButton.setImageDrawable(drawable);
	}

	private void updateRecordButton(boolean enable, Drawable drawable) {
		mRecordButton.setEnabled(enable);
		mRecordButton.setImageDrawable(drawable);
	}

	private void updateListButton(boolean enable, Drawable drawable) {
		mListBtn.setEnabled(enable);
		mListBtn.setImageDrawable(drawable);
	}

	/**
	 * Null or empty messages are skipped. A shown message is cleared so a later redraw does not
	 * toast it again.
	 */
	private void showToastMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.alert(this, message);
			mErrorUiMessage = null;
		}
	}

	/**
	 * The dot on the settings button shows while the stored option "pk_puzzle_red_point" reads
	 * false and is hidden otherwise.
	 */
	private void checkRedPoint() {
		boolean hasShow = ShareUtils.loadOptionFalse(this,
				"pk_puzzle_red_point");
		if (!hasShow) {
			findViewById(R.id.main_activity_setting_red_point).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.main_activity_setting_red_point).setVisibility(
					View.GONE);
		}

	}

	/**
	 * 检查新版本
	 */
	public void checkUpdate() {
		// The version check runs on a new thread, off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppRuntime.get().getVersionManager().checkVersion(RecordActivity.this);
			}
		}).start();
	}

	/**
	 * 更新剩余时间
	 */
	private void updateTimeRemaining() {
		// Called on each progress tick while recording. When no time is left, the recording is
		// completed and saved.
		long t = mRemainingTimeCalculator.timeRemaining();

		// With no time left, the sample is marked interrupted, a message is chosen for the limit
		// reached and the recording is completed through the presenter. The early return leaves
		// the state message with its last text.
		if (t <= 0) {
			mSampleInterrupted = true;

			int limit = mRemainingTimeCalculator.currentLowerLimit();
			// A limit of 1 selects the maximum-length message, DISK_SPACE_LIMIT the storage-full
			// message, and any other value leaves no message.
			switch (limit) {
			case 1:
				mErrorUiMessage = getResources().getString(
						R.string.max_length_reached);
				break;
			case RemainingTimeCalculator.DISK_SPACE_LIMIT:
				mErrorUiMessage = getResources().getString(
						R.string.storage_is_full);
				break;
			default:
				mErrorUiMessage = null;
				break;
			}

			// The stored message waits for the next idle, paused or completed redraw to be
			// toasted.
			mPresenter.completeRecording();
			return;
		}

		Resources res = getResources();
		String timeStr = "";

		// Under 60 the text shows seconds. Under nine minutes it shows minutes rounded up, so 125
		// becomes 125/60+1 = 3. Nine minutes or more leaves the message empty.
		if (t < 60) {

			timeStr = String.format(res.getString(R.string.sec_available), t);
		} else if (t < (9 * 60)) {
			timeStr = String.format(res.getString(R.string.min_available),
					t / 60 + 1);
		}
		mStateMessage.setText(timeStr);
	}

}
