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
import android.content.ContentValues;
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
import com.torterio.recorder.helper.AmrHelper;
import com.torterio.recorder.helper.MediaHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private static final String FOLDER = NS.SDCardPath + NS.DIR_RECORDER;
    private ListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        Robo.installPhone();
        new File(FOLDER).mkdirs();
    }

    /** A recording as a phone holds it: its file, and its row in MediaStore. */
    private static File addRecording(String title, String mimeType, int seconds, long modified) throws Exception {
        File file = new File(FOLDER, title + NS.EXTENSION_AMR);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(AmrHelper.HEADER);
            byte[] frame = new byte[32];
            frame[0] = 0x3C;
            for (int i = 0; i < seconds * 50; i++) {
                out.write(frame);
            }
        }
        file.setLastModified(modified);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Opens the list and waits until it has loaded. */
    private void open() throws Exception {
        mActivity = Robolectric.buildActivity(ListActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(loading.isShowing());
        mList = mActivity.findViewById(R.id.saved_list_listview);
    }

    private String name(int row) {
        return ((ListAdapter) mList.getAdapter()).getItem(row).getFilename();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row and then the operation in the menu. */
    private void operate(int row, int operation) {
        shadowOf(mList).performItemClick(row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(operation);
        idle();
    }

    private Intent broadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Cursor rows() {
        return mActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title", "_data"}, null, null, null);
    }

    @Test
    public void listShowsExistingAmrRecordingsNewestFirstOrTheEmptyText() throws Exception {
        addRecording("older", NS.MIMETYPE_AMR, 1, 1_600_000_000_000L);
        addRecording("newer", NS.MIMETYPE_AMR, 1, 1_700_000_000_000L);
        addRecording("song", NS.MIMETYPE_MPEG, 1, 1_650_000_000_000L);
        addRecording("gone", NS.MIMETYPE_AMR, 1, 1_650_000_000_000L).delete();
        open();
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("newer", name(0));
        assertEquals("older", name(1));
        View row = mList.getAdapter().getView(0, null, mList);
        assertEquals("newer", ((TextView) row.findViewById(R.id.saved_list_item_filename_textview)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.saved_list_item_date_textview)).getText().toString().contains("2023"));
        assertFalse(shown(R.id.saved_list_no_recording_textview));

        shadowOf(mList).performItemClick(0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Play/Stop", "Edit", "Rename", "Delete", "Send", "Set as", "Details"},
                shadowOf(menu).getItems());
    }

    @Test
    public void emptyListShowsTheEmptyText() throws Exception {
        open();
        assertTrue(shown(R.id.saved_list_no_recording_textview));
        assertEquals(0, mList.getAdapter().getCount());
    }

    @Test
    public void playShowsTheMarkAndSeekBarSeeksSwitchesStopsAndEnds() throws Exception {
        addRecording("first", NS.MIMETYPE_AMR, 3, 1_700_000_000_000L);
        addRecording("second", NS.MIMETYPE_AMR, 2, 1_600_000_000_000L);
        open();
        ListAdapter adapter = (ListAdapter) mList.getAdapter();
        SeekBar bar = mActivity.findViewById(R.id.recording_list_play_seekbar);

        operate(0, 0);
        assertTrue(adapter.getItem(0).isPlaying());
        assertEquals(View.VISIBLE, adapter.getView(0, null, mList).findViewById(R.id.saved_list_item_play_image).getVisibility());
        assertTrue(shown(R.id.recording_list_play_layout));
        assertEquals("00:03", ((TextView) mActivity.findViewById(R.id.recording_list_play_endtime)).getText().toString());
        assertEquals(3000, bar.getMax());
        elapse(1000);
        assertEquals(1000, bar.getProgress());

        bar.setProgress(2500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(2500, MediaHelper.get().getCurrentPosition());

        operate(1, 0); // another row switches playback
        assertFalse(adapter.getItem(0).isPlaying());
        assertTrue(adapter.getItem(1).isPlaying());
        assertEquals(2000, bar.getMax());

        operate(1, 0); // the same row stops it
        assertFalse(adapter.getItem(1).isPlaying());
        assertFalse(shown(R.id.recording_list_play_layout));

        operate(1, 0);
        elapse(2500); // to the end of the file
        assertFalse(adapter.getItem(1).isPlaying());
        assertFalse(shown(R.id.recording_list_play_layout));
    }

    @Test
    public void renameChecksTheNameThenRenamesFileAndRowAndBroadcastsTheOldPath() throws Exception {
        File file = addRecording("memo", NS.MIMETYPE_AMR, 1, 1_700_000_000_000L);
        addRecording("taken", NS.MIMETYPE_AMR, 1, 1_600_000_000_000L);
        open();
        operate(0, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.prefix_name_content_edit);
        TextView message = dialog.findViewById(R.id.prefix_name_message_text);
        View sure = dialog.findViewById(R.id.prefix_name_sure_button);
        assertEquals("memo", edit.getText().toString());

        edit.setText("taken");
        sure.performClick();
        assertEquals("A recording with this name already exists.", message.getText().toString());
        edit.setText("  ");
        sure.performClick();
        assertEquals("Please enter a name.", message.getText().toString());
        edit.setText("a/b");
        sure.performClick();
        assertEquals("A file name cannot hold these characters: \\ / : * ? \" < > |", message.getText().toString());
        assertTrue(dialog.isShowing());

        edit.setText("interview");
        sure.performClick();
        assertFalse(dialog.isShowing());
        File renamed = new File(FOLDER, "interview.amr");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertEquals("interview", name(0));
        Cursor row = rows();
        row.moveToFirst();
        assertEquals("interview", row.getString(1));
        assertEquals(renamed.getPath(), row.getString(2));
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
        File file = addRecording("memo", NS.MIMETYPE_AMR, 1, 1_700_000_000_000L);
        open();
        operate(0, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_left_button).performClick();
        assertTrue(file.exists());

        operate(0, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_right_button).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, rows().getCount());
        assertEquals(0, mList.getAdapter().getCount());
        assertTrue(shown(R.id.saved_list_no_recording_textview));
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertEquals(file.getPath(), broadcast().getStringExtra(Constants.EXTRA_DELETE_RECORDING_PATH));
    }

    @Test
    public void sendSharesTheFile() throws Exception {
        File file = addRecording("memo", NS.MIMETYPE_AMR, 1, 1_700_000_000_000L);
        open();
        operate(0, 4);
        Intent send = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", send.getType());
    }

    @Test
    public void setAsMakesTheRecordingTheChosenDefaultSound() throws Exception {
        addRecording("memo", NS.MIMETYPE_AMR, 1, 1_700_000_000_000L);
        open();
        Cursor row = rows();
        row.moveToFirst();
        String uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + row.getString(0);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < types.length; i++) {
            operate(0, 5);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            assertEquals("Done.", ShadowToast.getTextOfLatestToast());
            assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(mActivity, types[i]).toString().replace("0@", ""));
        }
        operate(0, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void detailsShowTheRecordingAndOkOrBackCloseThem() throws Exception {
        File file = addRecording("memo", NS.MIMETYPE_AMR, 65, 1_700_000_000_000L);
        open();
        for (int close = 0; close < 2; close++) {
            operate(0, 6);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View details = popup.getContentView();
            assertEquals("memo.amr", ((TextView) details.findViewById(R.id.recording_details_name_value)).getText().toString());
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
}
