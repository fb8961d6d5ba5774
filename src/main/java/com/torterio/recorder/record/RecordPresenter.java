/*
 * Connects the recorder screen to RecordService. It starts the service, binds it while the host is
 * started and unbinds it on stop. Button presses from the screen become service commands chosen by
 * the service's current recorder state. Once connected, it registers itself as the service's
 * OnUpdateStateListener and pushes the current state, name and length to the Callback. After that,
 * each Bundle the service sends is unpacked into a Callback call. setCallback must run before the
 * bind completes, or the first state is not drawn.
 */
package com.torterio.recorder.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.torterio.base.Constants.RecorderState;
import com.torterio.base.utils.LogUtils;
import com.torterio.recorder.OnUpdateStateListener;
import com.torterio.recorder.list.ListActivity;

public class RecordPresenter implements OnUpdateStateListener {
	private final String TAG = "RecordPresenter";
	private Callback mCallback;
	private Context mContext;
	/**
	 * Null until the first connection, so callers check isServiceInvalid before using the button
	 * handlers, which read its state first.
	 */
	private RecordService mService;
	/**
	 * True from a successful bindService until onHostStop or disconnect. It guards unbindService
	 * against being called twice.
	 */
	private boolean mBound = false;

	/**
	 * Implemented by the host screen. Calls come from the connection callback and from the
	 * service's listener methods below.
	 */
	public interface Callback {
		void onDiscardClick();

		void updateTimeAndProgress(int state, long progress,
				long length, int player_position, int player_duration,
				int audio_session_id, int max_amplitude);

		void setMaxAmplitude(final int maxAmplitude);

		void showAlertMessage(final String message);

		void updateUi(final int state, String recording_name);
	}

	public RecordPresenter(Context context) {
		mContext = context;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void startService() {
		Intent intent = new Intent(mContext, RecordService.class);
		mContext.startService(intent);
	}

	public void onHostStart() {
		Intent intent = new Intent(mContext, RecordService.class);
		// bindService's result records whether an unbind is owed in onHostStop.
		mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void onHostResume() {

	}

	public void onHostPause() {

	}

	public void onHostDestory() {

	}

	public void onHostStop() {
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Does nothing before the service is connected; the same holds for completeRecording.
	 */
	public void discardRecording() {
		if (mService != null) {
			mService.discardRecording();
		}
	}

	public void completeRecording() {
		if (mService != null) {
			mService.completeRecording();
		}
	}

	public boolean isServiceInvalid() {
		if (mService == null) {
			return true;
		}
		return false;
	}

	public void onRecordBtnClick() {
		
		
		// The command follows the state: paused continues, recording pauses, and any other state
		// starts a new recording.
		if (mService.getRecorderState() == RecorderState.PAUSE) {
			// continue record
			LogUtils.d(TAG, "sendCommand...pause");
			if (mService != null) {
				mService.continueRecording();

			}
		} else if (mService.getRecorderState() == RecorderState.RECORDING) {
			// pause record
			LogUtils.d(TAG, "sendCommand...recording");
			if (mService != null) {
				mService.pauseRecording();
			}
		} else {
			LogUtils.d(TAG, "sendCommand...else");
			if (mService != null) {
				mService.startRecording();
			}
		}
	}

	public void onPlayBtnClick() {
		// The play button completes while recording or paused, stops while playing and plays when
		// completed; other states do nothing.
		if (mService.getRecorderState() == RecorderState.RECORDING
				|| mService.getRecorderState() == RecorderState.PAUSE) {
			if (mService != null) {
				mService.completeRecording();
			}
		} else if (mService.getRecorderState() == RecorderState.PLAYING) {
			if (mService != null) {
				mService.stopPlayback();
			}
		} else if (mService.getRecorderState() == RecorderState.COMPLETED) {
			if (mService != null) {
				mService.startPlayback();
			}
		}
	}

	public void onListBtnClick() {
		// While recording or paused, the list button is the discard button, and the host asks for
		// confirmation before discardRecording runs.
		if (mService.getRecorderState() == RecorderState.RECORDING
				|| mService.getRecorderState() == RecorderState.PAUSE) {
			// discard button
			if (mCallback != null) {
				mCallback.onDiscardClick();
			}
		} else {
			Intent intent = new Intent(mContext, ListActivity.class);
			mContext.startActivity(intent);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to RecordService, cast the IBinder and get
			// RecordService instance
			RecordService.LocalBinder binder = (RecordService.LocalBinder) service;
			// The cast holds only for RecordService's own LocalBinder, as returned by this in-app
			// bind.
			mService = binder.getService();
			if (mService != null) {
				afterServiceConnected();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the bound flag is cleared here; mService is not reset. A reconnect runs
			// afterServiceConnected again, which sets the flag back.
			mBound = false;
		}
	};

	/**
	 * 服务绑定完毕以后，更新ui
	 */
	private void afterServiceConnected() {
		// Marked bound again after a reconnect; the host UI is first drawn from the service's
		// current state.
		mBound = true;
		mService.setOnUpdateStateListener(this);

		if (mCallback != null) {
			mCallback.updateUi(mService.getRecorderState(),
					mService.getRecordingName());
			// Progress and player values are zero, so the timer shows the saved length, or zero
			// when idle or playing.
			mCallback.updateTimeAndProgress(mService.getRecorderState(), 0,
					mService.getRecordingLength(), 0, 0, 0, 0);
		}
	}

	/**
	 * 通过这个广播通知音乐暂停
	 */
	public void noticeStopAudioPlayback() {
		// Asks any music player listening for this action to pause before recording starts.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);
	}

	@Override
	public void onStateChanged(Bundle obj) {
		// Each state change also resets the timer to the saved length with zero progress.
		int recorderState = obj.getInt("state");
		String recordingName = obj.getString("recording_name");
		long length = obj.getLong("sample_length");
		if (mCallback != null) {
			mCallback.updateUi(recorderState, recordingName);
			mCallback.updateTimeAndProgress(recorderState, 0, length, 0, 0, 0,
					0);
		}
	}

	@Override
	public void onProgressChanged(Bundle obj) {
		// Missing keys read as zero, so a tick without player values sets the bar to 0 of 0 while
		// playing.
		int state = obj.getInt("state", 0);
		long recorder_progress = obj.getLong("recorder_progress", 0);
		long sample_length = obj.getLong("sample_length", 0);
		int max_amplitude = obj.getInt("max_amplitude", 0);
		int current_position = obj.getInt("player_position", 0);
		int player_duration = obj.getInt("player_duration", 0);
		int audio_session_id = obj.getInt("audio_session_id", 0);
		if (mCallback != null) {
			mCallback.updateTimeAndProgress(state, recorder_progress,
					sample_length, current_position, player_duration,
					audio_session_id, max_amplitude);
		}
	}

	@Override
	public void onIndicatorChanged(Bundle obj) {
		int max_amplitude = obj.getInt("max_amplitude", 0);
		if (mCallback != null) {
			mCallback.setMaxAmplitude(max_amplitude);
		}
	}

	@Override
	public void onMessageAlert(Bundle obj) {
		// May be null if the Bundle lacks the key; it is passed on as is.
		String messageStr = obj.getString("alert_message");
		if (mCallback != null) {
			mCallback.showAlertMessage(messageStr);
		}
	}

}
