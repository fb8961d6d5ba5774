/*
 * Each start or continue opens a MediaRecorder on a new temp file and appends it to mSnips. Each
 * pause or complete stops that recorder and adds the clock time it ran to mRecordingLength.
 * Completing writes one AMR header followed by every piece's frames in order, recomputes the
 * length from the frame count, deletes the pieces and inserts a MediaStore row; a failed join
 * discards everything. Every state change goes through setState, which also switches the
 * foreground notification and restarts the 100 ms progress loop. Playback uses the shared
 * MediaHelper player on the same file.
 */
package com.torterio.recorder.record;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.torterio.base.Constants;
import com.torterio.base.Constants.RecorderState;
import com.torterio.base.NS;
import com.torterio.base.utils.LogUtils;
import com.torterio.recorder.IRecordService;
import com.torterio.recorder.OnUpdateStateListener;
import com.torterio.recorder.R;
import com.torterio.recorder.helper.AmrHelper;
import com.torterio.recorder.helper.MediaHelper;
import com.torterio.recorder.helper.NotificationHelper;
import com.torterio.recorder.model.SnipItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records and plays back one recording at a time. A recording is made of pieces: each start or
 * continue records into a new temporary file, each pause ends a piece, and completing joins the
 * pieces frame by frame into the recording's file. Every update goes to the listener on the main
 * thread.
 */
public class RecordService extends Service implements IRecordService, MediaPlayer.OnCompletionListener {
    private static final String TAG = "RecordService";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Delay in ms between progress reports while recording or playing.
     */
    private static final long PROGRESS_INTERVAL = 100;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Bound to the main looper, so the progress loop always runs there, whichever thread changed
     * the state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnUpdateStateListener mListener;

    private int mState = RecorderState.IDLE;
    /**
     * Non-null only while a piece is being recorded: startSnip sets it, and stopSnip or a failed
     * start releases and clears it.
     */
    private MediaRecorder mRecorder;
    private final List<SnipItem> mSnips = new ArrayList<SnipItem>();
    /**
     * Clock time when the current piece began.
     */
    private long mSnipStartTime;
    /**
     * Length of the finished pieces, in ms.
     */
    private long mRecordingLength;
    /**
     * Kept after completion, because playback reads it and the delete broadcast is matched against
     * it.
     */
    private String mRecordingPath;
    private String mRecordingName;

    public class LocalBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    /**
     * The list sends this after a delete or a rename; the recording it names is gone.
     */
    private final BroadcastReceiver mDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra(Constants.EXTRA_DELETE_RECORDING_PATH);
            // Only a finished or playing recording reacts; while recording or paused the broadcast
            // is ignored.
            if ((mState == RecorderState.COMPLETED || mState == RecorderState.PLAYING)
                    && path != null && path.equals(mRecordingPath)) {
                // Stops any playback on the shared player before going to IDLE.
                MediaHelper.get().reset();
                setState(RecorderState.IDLE);
            }
        }
    };

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            Bundle data = new Bundle();
            data.putInt(Constants.EXTRA_STATE, mState);
            // While recording, progress is the current piece's time only, and the finished pieces'
            // total travels separately: 3000 ms of earlier pieces plus 1500 ms into this one give
            // 1500 and 3000 in the bundle.
            if (mState == RecorderState.RECORDING) {
                data.putLong(Constants.EXTRA_RECORDER_PROGRESS, SystemClock.elapsedRealtime() - mSnipStartTime);
                data.putLong(Constants.EXTRA_SAMPLE_LENGTH, mRecordingLength);
                // mRecorder is set here, since RECORDING is only entered after startSnip
                // succeeded.
                data.putInt(Constants.EXTRA_MAX_AMPLITUDE, mRecorder.getMaxAmplitude());
            } else if (mState == RecorderState.PLAYING) {
                int position = MediaHelper.get().getCurrentPosition();
                data.putLong(Constants.EXTRA_RECORDER_PROGRESS, position);
                data.putInt(Constants.EXTRA_PLAYER_POSITION, position);
                data.putInt(Constants.EXTRA_PLAYER_DURATION, MediaHelper.get().getDuration());
            } else {
                // Any other state ends the loop by not posting again.
                return;
            }
            if (mListener != null) {
                mListener.onProgressChanged(data);
            }
            // Reposts itself, giving roughly ten updates a second.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mDeleteReceiver, new IntentFilter(Constants.ACTION.DELETE_RECORDING));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mDeleteReceiver);
        // Keeps the loop from running after the service is gone.
        mHandler.removeCallbacks(mProgressUpdater);
        if (mRecorder != null) {
            mRecorder.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOnUpdateStateListener(OnUpdateStateListener listener) {
        mListener = listener;
    }

    public int getRecorderState() {
        return mState;
    }

    public String getRecordingName() {
        return mRecordingName;
    }

    public long getRecordingLength() {
        return mRecordingLength;
    }

    @Override
    public void startRecording() {
        // NS returns the new file's path first and its name second.
        String[] names = NS.getNewRecordingName(this, NS.EXTENSION_AMR);
        mRecordingPath = names[0];
        mRecordingName = names[1];
        // Clears the totals and the piece list left from any earlier recording.
        mRecordingLength = 0;
        mSnips.clear();
        // A failed first piece leaves the state as it was; startSnip has already sent the alert.
        if (startSnip()) {
            setState(RecorderState.RECORDING);
        }
    }

    @Override
    public void pauseRecording() {
        // Ignored in every other state.
        if (mState == RecorderState.RECORDING) {
            stopSnip();
            setState(RecorderState.PAUSE);
        }
    }

    @Override
    public void continueRecording() {
        // Only from PAUSE; a failed start stays in PAUSE and keeps the earlier pieces.
        if (mState == RecorderState.PAUSE && startSnip()) {
            setState(RecorderState.RECORDING);
        }
    }

    @Override
    public void completeRecording() {
        if (mState != RecorderState.RECORDING && mState != RecorderState.PAUSE) {
            return;
        }
        // Closes the open piece so its file is complete and its time is counted; a paused
        // recording has no piece open.
        if (mState == RecorderState.RECORDING) {
            stopSnip();
        }
        File file = new File(mRecordingPath);
        int frames = 0;
        try {
            // Creates or overwrites the recording's file and writes the header once; copyFrames
            // checks and skips each piece's own header.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(AmrHelper.HEADER);
                for (SnipItem snip : mSnips) {
                    // An end of Integer.MAX_VALUE copies every frame, and the returned counts add
                    // up to the total: pieces of 100 and 50 frames give 150.
                    frames += AmrHelper.copyFrames(snip.getFile(), out, 0, Integer.MAX_VALUE);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "joining the pieces failed: " + e);
            // Removes the partly written file before discarding the pieces.
            file.delete();
            alert(getString(R.string.error));
            discardRecording();
            return;
        }
        deleteSnips();
        // The frame count replaces the clock total, so the stored length matches the file: 150
        // frames give 3000 ms.
        mRecordingLength = (long) frames * AmrHelper.FRAME_MS;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, mRecordingName);
        values.put(MediaStore.Audio.Media.DATA, mRecordingPath);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, mRecordingLength);
        values.put(MediaStore.Audio.Media.MIME_TYPE, NS.MIMETYPE_AMR);
        values.put(MediaStore.Audio.Media.ALBUM, NS.ALBUM);
        values.put(MediaStore.Audio.Media.ARTIST, NS.ARTIST);
        // The edit screen later finds this row by its DATA path.
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        setState(RecorderState.COMPLETED);
    }

    @Override
    public void discardRecording() {
        if (mState == RecorderState.RECORDING) {
            stopSnip();
        }
        deleteSnips();
        mRecordingLength = 0;
        setState(RecorderState.IDLE);
    }

    @Override
    public void startPlayback() {
        MediaHelper player = MediaHelper.get();
        // Resets first so any earlier playback stops and the player can take the new file.
        player.reset();
        player.setOnCompletionListener(this);
        if (player.start(mRecordingPath)) {
            setState(RecorderState.PLAYING);
        } else {
            // If the player does not start, the state stays unchanged.
            alert(getString(R.string.error));
        }
    }

    @Override
    public void stopPlayback() {
        MediaHelper.get().reset();
        // Returns to COMPLETED so the recording can be played again.
        setState(RecorderState.COMPLETED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the player when playback ends on its own, as stopPlayback does.
        mp.reset();
        setState(RecorderState.COMPLETED);
    }

    /**
     * Starts recording a new piece; a recorder that fails to start is reported and leaves the
     * state as it was.
     */
    private boolean startSnip() {
        // NS supplies the piece file's name; the file is deleted again if the recorder cannot
        // start.
        File file = new File(NS.getTempSnipFileName(this));
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Any exception from these steps, not only IOException, lands in the catch.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            LogUtils.w(TAG, "the recorder failed to start: " + e);
            mRecorder.release();
            mRecorder = null;
            file.delete();
            alert(getString(R.string.error));
            return false;
        }
        // The piece is listed and timed only after start succeeded.
        mSnips.add(new SnipItem(file));
        mSnipStartTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void stopSnip() {
        // Time is taken before stop, so the time stop itself takes is not counted.
        long length = SystemClock.elapsedRealtime() - mSnipStartTime;
        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example right after
            // start. The piece stays in the list and its length is still added.
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "the recorder stopped without data: " + e);
        }
        mRecorder.release();
        mRecorder = null;
        // The open piece is always the last one added.
        mSnips.get(mSnips.size() - 1).setLength(length);
        mRecordingLength += length;
    }

    private void deleteSnips() {
        for (SnipItem snip : mSnips) {
            snip.getFile().delete();
        }
        // Empties the list so a later join or discard sees no old pieces.
        mSnips.clear();
    }

    private void setState(int state) {
        mState = state;
        if (state == RecorderState.RECORDING) {
            // The foreground notification is shown only while recording; every other state leaves
            // the foreground and removes it.
            Notification notification = new Notification.Builder(this, NotificationHelper.getChannelId())
                    .setSmallIcon(R.drawable.recording_led)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(mRecordingName)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(true);
        }
        // Removing before posting keeps a single progress loop, which then reports the new state
        // on the next main-thread turn.
        mHandler.removeCallbacks(mProgressUpdater);
        mHandler.post(mProgressUpdater);

        Bundle data = new Bundle();
        data.putInt(Constants.EXTRA_STATE, state);
        data.putString(Constants.EXTRA_RECORDING_NAME, mRecordingName);
        data.putLong(Constants.EXTRA_SAMPLE_LENGTH, mRecordingLength);
        if (mListener != null) {
            // Without a listener the change still takes effect but is not reported.
            mListener.onStateChanged(data);
        }
    }

    private void alert(String message) {
        Bundle data = new Bundle();
        data.putString(Constants.EXTRA_ALERT_MESSAGE, message);
        if (mListener != null) {
            mListener.onMessageAlert(data);
        }
    }
}
