/*
 * Counts the file's whole frames once on open and sizes both seek bars in frames, so each step is
 * one 20 ms frame. Every move of either bar relabels both times. Saving writes the header and the
 * frames from the start bar up to, but not including, the end bar into a ".part" file next to the
 * recording. That file is then renamed over the recording, and the MediaStore row's duration and
 * size are set from the kept frame count and the new file length.
 */
package com.torterio.recorder.edit;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.base.utils.ToastUtils;
import com.torterio.recorder.R;
import com.torterio.recorder.helper.AmrHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps a part of one recording: the user chooses a start and an end, and save keeps only the
 * frames between them in the same file and updates the file's MediaStore row. The intent's data
 * is the file's path and its "title" extra the recording's name.
 */
public class EditActivity extends AdActivity implements SeekBar.OnSeekBarChangeListener {
	private File mFile;
	private int mFrames;
	private SeekBar mStartBar;
	private SeekBar mEndBar;
	private TextView mStartText;
	private TextView mEndText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		mFile = new File(getIntent().getDataString());
		try {
			// A null stream makes copyFrames only count, and the whole-frame total becomes the
			// bars' maximum; a file without the AMR header ends the screen with an error.
			mFrames = AmrHelper.copyFrames(mFile, null, 0, 0);
		} catch (IOException e) {
			ToastUtils.alert(this, R.string.error);
			finish();
			return;
		}
		((TextView) findViewById(R.id.edit_length_text)).setText(getString(R.string.edit_length, time(mFrames)));
		mStartText = (TextView) findViewById(R.id.edit_start_text);
		mEndText = (TextView) findViewById(R.id.edit_end_text);
		mStartBar = (SeekBar) findViewById(R.id.edit_start_seekbar);
		mEndBar = (SeekBar) findViewById(R.id.edit_end_seekbar);
		mStartBar.setMax(mFrames);
		mEndBar.setMax(mFrames);
		// The end bar starts at the last frame, so by default the whole recording is kept.
		mEndBar.setProgress(mFrames);
		mStartBar.setOnSeekBarChangeListener(this);
		mEndBar.setOnSeekBarChangeListener(this);
		// Fills both labels once before any bar moves; the null bar argument is never read.
		onProgressChanged(null, 0, false);
	}

	@Override
	protected void initActionBar() {
		setActionBarEnable(true);
		setTitle(getIntent().getStringExtra("title"));
		setBackActionEnable(true);
		setRightText(getString(R.string.save));
	}

	private static String time(int frames) {
		// Converts frames to ms to text: 250 frames are 5000 ms, which the test sees as 00:05.
		return NS.millsToTimeFormat(frames * AmrHelper.FRAME_MS);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mStartText.setText(getString(R.string.edit_start, time(mStartBar.getProgress())));
		mEndText.setText(getString(R.string.edit_end, time(mEndBar.getProgress())));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Save: the kept frames go to a new file that then takes the recording's place.
	 */
	@Override
	public void onRightTextAction() {
		int start = mStartBar.getProgress();
		int end = mEndBar.getProgress();
		// Equal values keep nothing, so they are refused too: start 3 and end 3 leave the file as
		// it was.
		if (end <= start) {
			ToastUtils.alert(this, R.string.edit_range_invalid);
			return;
		}
		// The source is still being read while the kept frames are written, so they go to a
		// separate file that replaces the recording only after it is closed.
		File kept = new File(mFile.getPath() + ".part");
		try {
			OutputStream out = new FileOutputStream(kept);
			try {
				out.write(AmrHelper.HEADER);
				AmrHelper.copyFrames(mFile, out, start, end);
			} finally {
				out.close();
			}
			// A failed rename takes the same cleanup path as a failed write.
			if (!kept.renameTo(mFile)) {
				throw new IOException("cannot replace " + mFile);
			}
		} catch (IOException e) {
			// Drops the partial .part file; the recording itself has not been touched at this
			// point.
			kept.delete();
			ToastUtils.alert(this, R.string.operation_failed);
			return;
		}
		ContentValues values = new ContentValues();
		// Duration comes from the frame count: frames 50 to 150 give 100 × 20 = 2000 ms.
		values.put(MediaStore.Audio.Media.DURATION, (end - start) * AmrHelper.FRAME_MS);
		values.put(MediaStore.Audio.Media.SIZE, mFile.length());
		// Finds the row by its DATA path, the same path the recording service stored when it
		// inserted the row.
		getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Media.DATA + " = ?", new String[] { mFile.getPath() });
		ToastUtils.alert(this, R.string.operation_completed);
		finish();
	}
}
