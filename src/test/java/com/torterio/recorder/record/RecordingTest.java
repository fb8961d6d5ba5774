/*
 * Drives the main recording screen under Robolectric with Robo's phone fakes, from a record click
 * through permissions, storage checks, piece files in a temp folder and their joining on
 * completion, to the MediaStore row and playback. Each test gets a fresh MainActivity from setUp,
 * then clicks buttons and advances the clock with elapse, reading UI state afterwards. The record
 * button starts, pauses and resumes a recording, the play button completes it and later plays or
 * stops it, and the list button discards it. Helpers read text, drawable resource ids and
 * visibility by view id, and inspect the temp folder and the drawn VU meter.
 */
package com.torterio.recorder.record;

import static com.torterio.recorder.Robo.click;
import static com.torterio.recorder.Robo.idle;
import static com.torterio.recorder.Robo.elapse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.base.dialog.MessageDialog;
import com.torterio.recorder.R;
import com.torterio.recorder.Robo;
import com.torterio.recorder.activity.MainActivity;
import com.torterio.recorder.helper.AmrHelper;
import com.torterio.recorder.list.ListActivity;
import com.torterio.recorder.list.ListPresenter;
import com.torterio.recorder.model.RecordInfo;
import com.torterio.recorder.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import phone.Microphone;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Recording folder on the card: pieces go to its temp subfolder and completed recordings sit
     * directly in it as .amr files.
     */
    private static final String FOLDER = NS.SDCardPath + NS.DIR_RECORDER;
    /**
     * Screen under test; the last test swaps in RecordActivity, which shares the view ids, so the
     * helpers still work.
     */
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity's setup already sees the installed
        // fakes.
        Robo.installPhone();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup before any test clicks.
        idle();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares by the resource id the drawable was created from, so asserts can use R.drawable
        // constants.
        return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void record() {
        // The first click without permissions requests them; with permissions it starts a
        // recording, then alternates pause and resume.
        click(mActivity, R.id.main_activity_record_button);
    }

    /** Records two pieces, of 2 and 1.5 seconds, and completes them. */
    private void recordAndComplete() {
        // Trace: start, 2000 ms, pause, resume, 1500 ms, complete, giving the 3500 ms recording
        // the later playback asserts rely on.
        Robo.grantRecordPermissions();
        record();
        elapse(2000);
        record();
        record();
        elapse(1500);
        click(mActivity, R.id.main_activity_play_button);
    }

    private String[] tempPieces() {
        // list() returns null when the temp folder does not exist yet; an empty array lets callers
        // treat that as zero pieces.
        String[] pieces = new File(FOLDER, "temp").list();
        return pieces == null ? new String[0] : pieces;
    }

    /** Whether the VU meter's bar reaches three quarters of its width. */
    private boolean meterHigh() {
        View meter = mActivity.findViewById(R.id.uvMeter);
        // createBitmap throws on a zero width or height, so the meter must already be laid out;
        // drawing real pixels also needs NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(bitmap));
        // For a 400 px wide, 20 px high meter this samples (300, 10); only a bar reaching that
        // point paints it cyan.
        return bitmap.getPixel(meter.getWidth() * 3 / 4, meter.getHeight() / 2) == Color.CYAN;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordAsksForPermissionsThenRecordsWithNameLedMeterTimerAndNotification() {
        // Before any recording the meter bar stays below the sampled point.
        assertFalse(meterHigh());
        record();
        // Both permissions are asked for in one request.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
        // A second click while still ungranted only toasts and starts nothing, so the meter stays
        // hidden.
        record();
        assertEquals("NO STORAGE PERMISSION.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.uvMeter));

        Robo.grantRecordPermissions();
        // A level of 20000 is high enough to push the bar past three quarters.
        Microphone.setLevel(20000);
        Phone.setFreeBlocks(50); // 200 KiB: 277 seconds at 5900 bit/s
        record();
        // 3100 ms gives three whole seconds on the timer.
        elapse(3100);
        assertEquals("Recording001", text(R.id.main_activity_recording_name_textview));
        assertTrue(shown(R.id.main_activity_recording_name_textview));
        assertTrue(shown(R.id.stateLED));
        assertEquals(R.drawable.recording_led, image(R.id.stateLED));
        assertTrue(shown(R.id.uvMeter));
        assertTrue(meterHigh());
        List<Intent> broadcasts = shadowOf(mActivity.getApplication()).getBroadcastIntents();
        // Starting a recording sends the music service command broadcast first.
        assertEquals("com.android.music.musicservicecommand", broadcasts.get(0).getAction());
        assertEquals("00:00:03", text(R.id.main_activity_time_view));
        // 277 seconds shows as 5 minutes, so the remaining time is not cut down to whole minutes,
        // which would give 4.
        assertEquals("5 minutes left", text(R.id.stateMessage1));
        assertEquals(R.drawable.button_pause_bg, image(R.id.main_activity_record_button));
        assertEquals(R.drawable.button_complete_bg, image(R.id.main_activity_play_button));
        assertEquals(R.drawable.button_discard_bg, image(R.id.main_activity_list_button));
        NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's text carries the recording name.
        assertEquals("Recording001", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void pauseKeepsTheTimeAndCompleteJoinsThePiecesIntoOneRecordingInMediaStore() throws Exception {
        Robo.grantRecordPermissions();
        record();
        elapse(2000);
        record();
        // Pausing keeps the elapsed time and swaps the button back to its record image.
        assertEquals("00:00:02", text(R.id.main_activity_time_view));
        assertEquals(R.drawable.button_record_bg, image(R.id.main_activity_record_button));
        record();
        elapse(1500);
        // 2000 + 1500 = 3500 ms shows as 00:00:03, so the timer drops partial seconds.
        assertEquals("00:00:03", text(R.id.main_activity_time_view));
        // Each start or resume writes its own piece, hence two.
        assertEquals(2, tempPieces().length);
        click(mActivity, R.id.main_activity_play_button);

        File file = new File(FOLDER, "Recording001.amr");
        // The joined file lasts exactly the sum of the pieces, and the temp pieces are removed.
        assertEquals(3500, AmrHelper.getDuration(file));
        assertEquals(0, tempPieces().length);
        assertTrue(mActivity.findViewById(R.id.main_activity_play_button).isEnabled());
        assertEquals(R.drawable.button_play_bg, image(R.id.main_activity_play_button));
        assertEquals("Recording001", text(R.id.main_activity_recording_name_textview));
        assertEquals("00:00:03", text(R.id.main_activity_time_view));

        // Columns are read back by their index in this projection.
        Cursor row = mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "_data", "_size", "duration", "mime_type", "album", "artist"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Recording001", row.getString(0));
        assertEquals(file.getPath(), row.getString(1));
        assertEquals(file.length(), row.getLong(2));
        assertEquals(3500, row.getLong(3));
        assertEquals("audio/amr", row.getString(4));
        assertEquals(NS.ALBUM, row.getString(5));
        assertEquals(NS.ARTIST, row.getString(6));
        // Completion inserts one row only.
        assertEquals(1, row.getCount());

        // The next recording takes the next number.
        record();
        assertEquals("Recording002", text(R.id.main_activity_recording_name_textview));
    }

    @Test
    public void discardAsksAndOnlyTheConfirmationRemovesThePieces() {
        Robo.grantRecordPermissions();
        record();
        elapse(1000);
        click(mActivity, R.id.main_activity_list_button);
        // The left button leaves the recording running, as the still shown meter proves.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.message_dialog_left_button).performClick();
        idle();
        assertTrue(shown(R.id.uvMeter));

        click(mActivity, R.id.main_activity_list_button);
        // Only the right button discards: pieces go, the screen resets to 00:00:00 and no file is
        // written.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right_button).performClick();
        idle();
        assertEquals(0, tempPieces().length);
        assertFalse(shown(R.id.main_activity_recording_name_textview));
        assertFalse(mActivity.findViewById(R.id.main_activity_play_button).isEnabled());
        assertEquals("00:00:00", text(R.id.main_activity_time_view));
        assertFalse(new File(FOLDER, "Recording001.amr").exists());
    }

    @Test
    public void playFollowsThePlayerAndStopOrTheEndReturnsToTheRecording() {
        recordAndComplete();
        click(mActivity, R.id.main_activity_play_button);
        // 1050 ms puts the player just past its first second.
        elapse(1050);
        assertTrue(shown(R.id.stateProgressBar));
        assertEquals(R.drawable.button_stop_bg, image(R.id.main_activity_play_button));
        assertFalse(mActivity.findViewById(R.id.main_activity_record_button).isEnabled());
        assertEquals("00:00:01", text(R.id.main_activity_time_view));
        android.widget.ProgressBar progress = mActivity.findViewById(R.id.stateProgressBar);
        assertEquals(3500, progress.getMax());
        // Progress counts milliseconds out of 3500, allowing 100 ms either side of 1000.
        assertTrue(progress.getProgress() >= 900 && progress.getProgress() <= 1100);

        // A second click stops playback and hides the progress bar.
        click(mActivity, R.id.main_activity_play_button);
        assertEquals(R.drawable.button_play_bg, image(R.id.main_activity_play_button));
        assertFalse(shown(R.id.stateProgressBar));

        click(mActivity, R.id.main_activity_play_button);
        // 4000 ms outlasts the 3500 ms recording, so playback ends on its own and re-enables
        // recording.
        elapse(4000);
        assertEquals(R.drawable.button_play_bg, image(R.id.main_activity_play_button));
        assertTrue(mActivity.findViewById(R.id.main_activity_record_button).isEnabled());
    }

    @Test
    public void storageRulesStopRecording() {
        Robo.grantRecordPermissions();
        // With no card mounted, recording is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        record();
        assertEquals("Please insert an SD card.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.uvMeter));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no free blocks, recording is refused as full.
        Phone.setFreeBlocks(0);
        record();
        assertEquals("The storage is full.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.uvMeter));

        // The free space no longer holds the pieces once more, as completing needs: the recording
        // is completed and saved.
        Phone.setFreeBlocks(Phone.FREE_BLOCKS);
        // Start, 3000 ms, pause and resume, so one 3-second piece exists and a second is being
        // written.
        record();
        elapse(3000);
        record();
        record();
        assertTrue(shown(R.id.uvMeter));
        // One free block triggers the stop on the next check, within 200 ms.
        Phone.setFreeBlocks(1);
        elapse(200);
        assertFalse(shown(R.id.uvMeter));
        assertEquals("The storage is full.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tempPieces().length);
        assertEquals("00:00:03", text(R.id.main_activity_time_view));
        // The saved file holds more than the AMR header, so the pieces' audio was joined into it.
        assertTrue(new File(FOLDER, "Recording001.amr").length() > AmrHelper.HEADER.length);

        // The next recording no longer counts as interrupted.
        storageReturnsAndTheNextRecordingShowsItsLedAndMeter();
    }

    /**
     * Restores space, starts a recording, waits a second and clicks record again, then expects the
     * recording LED and meter, so a storage stop leaves no blocked state.
     */
    private void storageReturnsAndTheNextRecordingShowsItsLedAndMeter() {
        Phone.setFreeBlocks(Phone.FREE_BLOCKS);
        record();
        elapse(1000);
        record();
        assertEquals(R.drawable.recording_led, image(R.id.stateLED));
        assertTrue(shown(R.id.uvMeter));
    }

    @Test
    public void aMicrophoneThatFailsToStartIsReportedAndNothingRecords() {
        Robo.grantRecordPermissions();
        // A busy microphone fails to start: an error dialog shows, the button stays on record and
        // no piece file is left.
        Microphone.setBusy(true);
        record();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("An error occurred.", ((TextView) dialog.findViewById(R.id.message_dialog_content_text)).getText().toString());
        assertFalse(shown(R.id.uvMeter));
        assertEquals(R.drawable.button_record_bg, image(R.id.main_activity_record_button));
        assertEquals(0, tempPieces().length);
    }

    @Test
    public void deletingTheCompletedRecordingInTheListReturnsToIdle() {
        recordAndComplete();
        // The presenter runs on a built but not set up ListActivity; its first entry is the
        // recording just completed.
        ListPresenter list = new ListPresenter(Robolectric.buildActivity(ListActivity.class).get());
        RecordInfo info = list.getRecordingList().get(0);
        assertTrue(list.delete(info));
        // The main screen reacts to the deletion only after posted work runs.
        idle();
        assertFalse(mActivity.findViewById(R.id.main_activity_play_button).isEnabled());
        assertFalse(shown(R.id.main_activity_recording_name_textview));
    }

    @Test
    public void theEarlierRecordScreenRecordsThroughThePresenterAndOpensTheSettings() {
        // RecordActivity is set up in place of MainActivity and must behave the same.
        mActivity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        idle();
        Robo.grantRecordPermissions();
        record();
        elapse(1050);
        assertEquals("Recording001", text(R.id.main_activity_recording_name_textview));
        assertEquals("00:00:01", text(R.id.main_activity_time_view));
        click(mActivity, R.id.main_activity_play_button);
        assertTrue(new File(FOLDER, "Recording001.amr").exists());

        // Full storage refuses a new recording here too.
        Phone.setFreeBlocks(0);
        record();
        assertEquals("The storage is full.", ShadowToast.getTextOfLatestToast());
        storageReturnsAndTheNextRecordingShowsItsLedAndMeter();
        // The helper left Recording002 paused at one second; resuming adds another, then empty
        // storage stops it at 00:00:02 and still saves the file.
        record();
        elapse(1000);
        Phone.setFreeBlocks(0);
        elapse(200);
        assertEquals("00:00:02", text(R.id.main_activity_time_view));
        assertTrue(new File(FOLDER, "Recording002.amr").exists());

        click(mActivity, R.id.main_activity_setting_btn);
        // The settings button starts SettingActivity.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
