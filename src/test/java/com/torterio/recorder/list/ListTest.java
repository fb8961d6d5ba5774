/*
 * Drives the saved-recordings list end to end on the test phone. Each test writes recordings with
 * Robo.addRecording, opens ListActivity and waits for its loading dialog to close. It then uses
 * the row menu, whose items by index are 0 Play/Stop, 1 Edit, 2 Rename, 3 Delete, 4 Send, 5 Set as
 * and 6 Details. Results are checked on the files, the MediaStore rows, the adapter, the last
 * broadcast and the started intents. The edit tests open EditActivity with a file path as data and
 * compare the saved bytes and row with frame counts worked out from AmrHelper's frame sizes.
 */
package com.torterio.recorder.list;

import static com.torterio.recorder.Robo.elapse;
import static com.torterio.recorder.Robo.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torterio.base.Constants;
import com.torterio.base.NS;
import com.torterio.base.dialog.LoadingDialog;
import com.torterio.recorder.R;
import com.torterio.recorder.Robo;
import com.torterio.recorder.edit.EditActivity;
import com.torterio.recorder.helper.AmrHelper;
import com.torterio.recorder.helper.MediaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * Built once when the class loads; because NS keeps the first test's card path, the value
     * stays right in every test.
     */
    private static final String FOLDER = NS.SDCardPath + NS.DIR_RECORDER;
    private ActivityController<ListActivity> mController;
    private ListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // Every test starts on a freshly installed phone with an empty recording folder.
        Robo.installPhone();
    }

    /** Opens the list and waits until it has loaded. */
    private void open() throws Exception {
        // setup() runs the activity through create, start and resume, which begins the load.
        mController = Robolectric.buildActivity(ListActivity.class).setup();
        loaded();
    }

    /**
     * Also called after pause and resume, since the list then loads again behind a new loading
     * dialog, which must be the latest dialog.
     */
    private void loaded() throws Exception {
        mActivity = mController.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // Waits up to 500 × 10 ms, about five seconds, running the main looper after each sleep so
        // that work queued there, including closing the dialog, can happen.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A dialog still showing after that counts as a failed load.
        assertFalse(loading.isShowing());
        mList = mActivity.findViewById(R.id.saved_list_listview);
    }

    private String name(int row) {
        // Reads the adapter's item, not the drawn row, and so gets the title without ".amr".
        return ((ListAdapter) mList.getAdapter()).getItem(row).getFilename();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row and then the operation in the menu. */
    private void operate(int row, int operation) {
        // The row tap opens the menu as the latest alert dialog; the item index picks the
        // operation, and idle runs what that queued.
        shadowOf(mList).performItemClick(row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(operation);
        idle();
    }

    private Intent broadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recently sent broadcast.
        return sent.get(sent.size() - 1);
    }

    private Cursor rows(String... columns) {
        // Every row of the external audio table, with no filter and no order.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
    }

    @Test
    public void listShowsExistingAmrRecordingsNewestFirstOrTheEmptyText() throws Exception {
        // Only the modified times differ, so the order is by last modified time. "song" is left
        // out by its MPEG type, and "gone" because its file is deleted even though its row stays.
        Robo.addRecording("older", NS.MIMETYPE_AMR, Robo.speech(1), 1_600_000_000_000L);
        Robo.addRecording("newer", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        Robo.addRecording("song", NS.MIMETYPE_MPEG, Robo.speech(1), 1_650_000_000_000L);
        Robo.addRecording("gone", NS.MIMETYPE_AMR, Robo.speech(1), 1_650_000_000_000L).delete();
        open();
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("newer", name(0));
        assertEquals("older", name(1));
        // A null convertView makes the adapter build a fresh row view.
        View row = mList.getAdapter().getView(0, null, mList);
        assertEquals("newer", ((TextView) row.findViewById(R.id.saved_list_item_filename_textview)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.saved_list_item_date_textview)).getText().toString().contains("2023"));
        assertFalse(shown(R.id.saved_list_no_recording_textview));

        shadowOf(mList).performItemClick(0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Pins the menu order that operate's indexes rely on.
        assertArrayEquals(new CharSequence[] {"Play/Stop", "Edit", "Rename", "Delete", "Send", "Set as", "Details"},
                shadowOf(menu).getItems());
    }

    @Test
    public void listComingBackWithEveryRecordingGoneShowsOnlyTheEmptyText() throws Exception {
        open();
        assertTrue(shown(R.id.saved_list_no_recording_textview));
        Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        // Pausing and resuming the list makes it load again, so the new recording appears.
        mController.pause().resume();
        loaded();
        assertEquals(1, mList.getAdapter().getCount());
        assertFalse(shown(R.id.saved_list_no_recording_textview));

        // Only the file goes; its MediaStore row remains, and the list still leaves it out.
        new File(FOLDER, "memo.amr").delete();
        mController.pause().resume();
        loaded();
        assertTrue(shown(R.id.saved_list_no_recording_textview));
        assertEquals(0, mList.getAdapter().getCount());
    }

    @Test
    public void playShowsTheMarkAndSeekBarSeeksSwitchesStopsAndEnds() throws Exception {
        Robo.addRecording("first", NS.MIMETYPE_AMR, Robo.speech(3), 1_700_000_000_000L);
        Robo.addRecording("second", NS.MIMETYPE_AMR, Robo.speech(2), 1_600_000_000_000L);
        open();
        ListAdapter adapter = (ListAdapter) mList.getAdapter();
        SeekBar bar = mActivity.findViewById(R.id.recording_list_play_seekbar);

        operate(0, 0);
        assertTrue(adapter.getItem(0).isPlaying());
        // The play mark is on the row view built for the playing item.
        assertEquals(View.VISIBLE, adapter.getView(0, null, mList).findViewById(R.id.saved_list_item_play_image).getVisibility());
        assertTrue(shown(R.id.recording_list_play_layout));
        assertEquals("00:03", ((TextView) mActivity.findViewById(R.id.recording_list_play_endtime)).getText().toString());
        // The bar counts ms: three seconds of speech are 150 frames × 20 ms, which give 3000.
        assertEquals(3000, bar.getMax());
        // Moves the main looper's clock on by one second, and the progress updates follow it.
        elapse(1000);
        assertEquals(1000, bar.getProgress());

        bar.setProgress(2500);
        // Seeking happens when the touch ends, not while the bar moves, so the listener's stop
        // call is made by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(2500, MediaHelper.get().getCurrentPosition());

        // Index 0 again, but on another row: the first item stops and the second plays with its
        // own 2000 ms length.
        operate(1, 0); // another row switches playback
        assertFalse(adapter.getItem(0).isPlaying());
        assertTrue(adapter.getItem(1).isPlaying());
        assertEquals(2000, bar.getMax());

        operate(1, 0); // the same row stops it
        assertFalse(adapter.getItem(1).isPlaying());
        assertFalse(shown(R.id.recording_list_play_layout));

        operate(1, 0);
        // 2500 ms passes the 2000 ms end, so completion clears the mark and hides the bar.
        elapse(2500); // to the end of the file
        assertFalse(adapter.getItem(1).isPlaying());
        assertFalse(shown(R.id.recording_list_play_layout));
    }

    @Test
    public void renameChecksTheNameThenRenamesFileAndRowAndBroadcastsTheOldPath() throws Exception {
        File file = Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        Robo.addRecording("taken", NS.MIMETYPE_AMR, Robo.speech(1), 1_600_000_000_000L);
        open();
        operate(0, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.prefix_name_content_edit);
        TextView message = dialog.findViewById(R.id.prefix_name_message_text);
        View sure = dialog.findViewById(R.id.prefix_name_sure_button);
        // The dialog starts with the current title.
        assertEquals("memo", edit.getText().toString());

        // Checked in turn: a taken name, a blank name and a forbidden character each leave a
        // message and keep the dialog open.
        edit.setText("taken");
        sure.performClick();
        assertEquals("A recording with this name already exists.", message.getText().toString());
        edit.setText("  ");
        sure.performClick();
        assertEquals("Please enter a name.", message.getText().toString());
        edit.setText("a/b");
        sure.performClick();
        // The listed characters match FileUtils' forbidden set.
        assertEquals("A file name cannot hold these characters: \\ / : * ? \" < > |", message.getText().toString());
        assertTrue(dialog.isShowing());

        edit.setText("interview");
        sure.performClick();
        assertFalse(dialog.isShowing());
        File renamed = new File(FOLDER, "interview.amr");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        // The renamed item stays on top, since memo had the newest modified time.
        assertEquals("interview", name(0));
        Cursor row = rows("_id", "title", "_data");
        // Reads the first row, which the test takes to be the renamed one.
        row.moveToFirst();
        assertEquals("interview", row.getString(1));
        assertEquals(renamed.getPath(), row.getString(2));
        // A rename sends the delete broadcast with the old path. RecordService compares that path
        // with its own recording and, on a match, stops playback and returns to IDLE.
        assertEquals(Constants.ACTION.DELETE_RECORDING, broadcast().getAction());
        assertEquals(file.getPath(), broadcast().getStringExtra(Constants.EXTRA_DELETE_RECORDING_PATH));

        // The same name only closes the dialog.
        operate(0, 2);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.prefix_name_sure_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(renamed.exists());
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndListEntryAndBroadcastsThePath() throws Exception {
        File file = Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        open();
        operate(0, 3);
        // The left button cancels and leaves the file in place; the right one confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_left_button).performClick();
        assertTrue(file.exists());

        operate(0, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right_button).performClick();
        // Runs the work the confirm queued before the checks.
        idle();
        assertFalse(file.exists());
        // Zero rows: the MediaStore row goes together with the file.
        assertEquals(0, rows("_id").getCount());
        assertEquals(0, mList.getAdapter().getCount());
        assertTrue(shown(R.id.saved_list_no_recording_textview));
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertEquals(file.getPath(), broadcast().getStringExtra(Constants.EXTRA_DELETE_RECORDING_PATH));
    }

    @Test
    public void sendSharesTheFile() throws Exception {
        File file = Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        open();
        operate(0, 4);
        Intent send = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file's own file Uri, and the type is the audio wildcard.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", send.getType());
    }

    @Test
    public void setAsMakesTheRecordingTheChosenDefaultSound() throws Exception {
        Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(1), 1_700_000_000_000L);
        open();
        Cursor row = rows("_id", "title", "_data");
        row.moveToFirst();
        // The row's content Uri: the audio table Uri followed by its _id.
        String uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + row.getString(0);
        // Item i in the Set as dialog matches types[i]: ringtone, notification, alarm.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < types.length; i++) {
            operate(0, 5);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            assertEquals("Done.", ShadowToast.getTextOfLatestToast());
            // The stored default can carry "0@", which is removed before comparing.
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(mActivity, types[i]).toString().replace("0@", ""));
        }
        operate(0, 5);
        // The dialog's positive button opens the system sound settings instead of setting a sound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void detailsShowTheRecordingAndOkOrBackCloseThem() throws Exception {
        // 65 seconds are 3250 frames, or 65000 ms, shown as 01:05.
        File file = Robo.addRecording("memo", NS.MIMETYPE_AMR, Robo.speech(65), 1_700_000_000_000L);
        open();
        // Runs twice: the first pass closes the details with OK, the second with the back key.
        for (int close = 0; close < 2; close++) {
            operate(0, 6);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View details = popup.getContentView();
            assertEquals("memo.amr", ((TextView) details.findViewById(R.id.recording_details_name_value)).getText().toString());
            // The position is the folder that holds the file.
            assertEquals(file.getParent(), ((TextView) details.findViewById(R.id.recording_details_position_value)).getText().toString());
            assertEquals("01:05", ((TextView) details.findViewById(R.id.recording_details_duration_value)).getText().toString());
            assertTrue(((TextView) details.findViewById(R.id.recording_details_size_value)).getText().toString().endsWith("kB"));
            assertTrue(((TextView) details.findViewById(R.id.recording_details_last_modified_value)).getText().toString().contains("2023"));
            if (close == 0) {
                details.findViewById(R.id.recording_details_sure_btn).performClick();
            } else {
                details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertFalse(popup.isShowing());
        }
    }

    /** Opens the edit screen and chooses the start and the end, in frames. */
    private static EditActivity edit(Intent intent, int start, int end) {
        // Setting progress from code still calls onProgressChanged, so the labels follow.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((SeekBar) edit.findViewById(R.id.edit_start_seekbar)).setProgress(start);
        ((SeekBar) edit.findViewById(R.id.edit_end_seekbar)).setProgress(end);
        return edit;
    }

    /** Edits the file and saves. */
    private static EditActivity edit(File file, int start, int end) {
        // The path itself is the intent's data, which EditActivity reads back as a file path;
        // "title" fills the action bar title.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath())).putExtra("title", "memo");
        EditActivity edit = edit(intent, start, end);
        // Taps the action bar's right text, which saves.
        edit.findViewById(R.id.action_bar_right_text).performClick();
        return edit;
    }

    @Test
    public void editKeepsThePartBetweenStartAndEndAndDetailsShowTheNewLength() throws Exception {
        // Five seconds are 250 frames; start 50 and end 150 stand at 1 s and 3 s.
        File file = Robo.addRecording("Take #2", NS.MIMETYPE_AMR, Robo.speech(5), 1_700_000_000_000L);
        open();
        operate(0, 1);
        // The Edit menu item starts EditActivity; its intent is reused as it is.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        EditActivity edit = edit(intent, 50, 150);
        assertEquals("Take #2", ((TextView) edit.findViewById(R.id.action_bar_title_text)).getText().toString());
        assertEquals("Length: 00:05", ((TextView) edit.findViewById(R.id.edit_length_text)).getText().toString());
        assertEquals("Start: 00:01", ((TextView) edit.findViewById(R.id.edit_start_text)).getText().toString());
        assertEquals("End: 00:03", ((TextView) edit.findViewById(R.id.edit_end_text)).getText().toString());
        edit.findViewById(R.id.action_bar_right_text).performClick();
        // Finishing shows the save went through.
        assertTrue(edit.isFinishing());
        // 150 - 50 = 100 frames, and 100 × 20 ms = 2000 ms left in the file.
        assertEquals(2000, AmrHelper.getDuration(file));

        // A fresh list re-reads the row, so the details show the saved duration.
        open();
        operate(0, 6);
        View details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("00:02", ((TextView) details.findViewById(R.id.recording_details_duration_value)).getText().toString());
        // The saved size equals the new file length; the cursor returns it as text.
        assertEquals(String.valueOf(file.length()), rowValue("_size"));
    }

    private String rowValue(String column) {
        Cursor row = rows(column);
        row.moveToFirst();
        return row.getString(0);
    }

    /** A frame of the type, its bytes after the first all holding the type. */
    private static byte[] frame(int type, int size) {
        // Fills every byte with the type, then puts the type in bits 3 to 6 of the first byte; the
        // added bit 2 lies outside what frameSize reads.
        byte[] frame = new byte[size];
        Arrays.fill(frame, (byte) type);
        frame[0] = (byte) (type << 3 | 4);
        return frame;
    }

    @Test
    public void editCutsFramesOfEverySizeAndSavesNothingWhenTheEndIsNotAfterTheStart() throws Exception {
        // Sizes follow AmrHelper: type 0 is 12 + 1 = 13 bytes, type 7 is 32, type 8 (comfort
        // noise) is 6, type 15 is only its first byte and type 4 is 21.
        byte[][] frames = {frame(0, 13), frame(7, 32), frame(8, 6), frame(15, 1), frame(4, 21)};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            body.write(frame);
        }
        // Ten bytes of a 32-byte frame: copyFrames stops there, so the file holds five whole
        // frames.
        body.write(frame(7, 32), 0, 10); // a last frame cut short
        File file = Robo.addRecording("memo", NS.MIMETYPE_AMR, body.toByteArray(), 1_700_000_000_000L);
        byte[] before = Files.readAllBytes(file.toPath());

        // Equal start and end are refused: the activity does not finish and the file stays the
        // same byte for byte.
        EditActivity edit = edit(file, 3, 3);
        assertFalse(edit.isFinishing());
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));

        // Frames 1 to 4, with the end excluded, keep frames 1, 2 and 3 after the header; the cut
        // tail is dropped as well.
        edit = edit(file, 1, 4);
        assertTrue(edit.isFinishing());
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        kept.write(AmrHelper.HEADER);
        kept.write(frames[1]);
        kept.write(frames[2]);
        kept.write(frames[3]);
        assertArrayEquals(kept.toByteArray(), Files.readAllBytes(file.toPath()));
        // Three kept frames × 20 ms = 60 ms, read back as text.
        assertEquals("60", rowValue("duration"));
    }
}
