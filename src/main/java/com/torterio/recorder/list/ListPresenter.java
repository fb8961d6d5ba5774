/*
 * Lists the AMR recordings known to the device media store and handles playback, sharing, editing,
 * deleting, renaming and ringtone assignment for them. getRecordingList reads MediaStore rows into
 * RecordInfo objects, keeps only those whose file still exists, and sorts them newest first by
 * file modification time. Playback goes through the shared MediaHelper singleton: mCurrentPlayItem
 * marks the playing RecordInfo, and Callback hears of each start, with its duration, and each end.
 * onResume registers this object for completion events, and onPause stops playback and detaches
 * it. Delete and rename change the file first, then update the media store and broadcast the old
 * path.
 */
package com.torterio.recorder.list;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.torterio.base.NS;
import com.torterio.base.utils.StringUtils;
import com.torterio.base.utils.ToastUtils;
import com.torterio.core.GlobalApplication;
import com.torterio.recorder.R;
import com.torterio.recorder.helper.MediaHelper;
import com.torterio.recorder.model.RecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListPresenter implements MediaPlayer.OnCompletionListener {
    /**
     * Receives playback events; onPlayEnd fires both on explicit stops and on natural completion.
     */
    public interface Callback{
        void onPlayStart(int duration);
        void onPlayEnd();
    }

    private Context mContext;
    private Callback mCallback;
    /**
     * Item whose playback is active, or null; compared by reference, so a fresh RecordInfo for the
     * same file does not match.
     */
    private RecordInfo mCurrentPlayItem;

    public ListPresenter(Context context){
        mContext = context;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public List<RecordInfo> getRecordingList() {
        List<RecordInfo> recordingList = new ArrayList<>();
        ContentResolver musicResolver = GlobalApplication.get().getContext().getContentResolver();
        String selection = MediaStore.Audio.Media.MIME_TYPE + "= ?";
        // Filters media store rows by MIME type, so recordings in other formats never appear in
        // the list.
        String[] selectionArgs = new String[]{"audio/amr"};// only show *.amr file
        Cursor musicCursor = musicResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.DISPLAY_NAME},
                selection,
                selectionArgs, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            RecordInfo recordItem;
            while (!musicCursor.isAfterLast()) {
                recordItem = new RecordInfo();
                recordItem.setId(musicCursor.getString(0));
                if (musicCursor.getString(0) != null)
                    recordItem.setId(musicCursor.getString(0));
                if (musicCursor.getString(1) != null)
                    recordItem.setFilename(musicCursor.getString(1));
                if (musicCursor.getString(2) != null)
                    recordItem.setFilepath(musicCursor.getString(2));
                if (musicCursor.getString(3) != null)
                    recordItem.setSize(musicCursor.getLong(3));
                // A null duration column leaves the RecordInfo's default duration in place instead
                // of reading it as a number.
                if(musicCursor.getString(4) != null)
                    recordItem.setDuration(musicCursor.getInt(4));
                recordItem.setPlaying(false);
                recordingList.add(recordItem);
                musicCursor.moveToNext();
            }

            // Second pass drops rows whose file is gone and takes the date from the file's
            // lastModified time rather than from the queried DATE_MODIFIED column.
            for (int i = 0; i < recordingList.size(); i++) {
                File file = new File(recordingList.get(i).getFilepath());
                if (file.exists()) {
                    RecordInfo listItem = recordingList.get(i);
                    listItem.setFile(file);
                    listItem.setDate(file.lastModified());
                    listItem.setDateStr(DateUtils.formatDateTime(GlobalApplication.get().getContext(), listItem.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
                } else {
                    recordingList.remove(i);
                    // Removal shifts the next element down into index i, so stepping back revisits
                    // it: with [a, b, c] and b missing at i=1, i becomes 0, then 1 again, which
                    // now holds c.
                    --i;
                }
            }
        }
        if (musicCursor != null)
            musicCursor.close();
        NS.log("mItemList.size():" + recordingList.size());

        // sort by modified date
        try {
            // Newest first; equal dates compare as equal, as the sort's contract asks.
            Collections.sort(recordingList, new Comparator<RecordInfo>() {
                @Override
                public int compare(RecordInfo arg0, RecordInfo arg1) {
                    return Long.compare(arg1.getDate(), arg0.getDate());
                }
            });
        } catch (IllegalArgumentException e) {
        }
        return recordingList;
    }

    public void sendRecording(RecordInfo item) {
        if (item == null) return;
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.send_email_subject));
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(item.getFile()));
        emailIntent.setType("audio/*");
        try {
            mContext.startActivity(emailIntent);
        } catch (Exception e) {
            ToastUtils.alert(mContext, R.string.error);
        }
    }

    public boolean isPlaying(RecordInfo item) {
        // Identity check, so this is true only for the exact object passed to startPlaying.
        return mCurrentPlayItem != null && mCurrentPlayItem == item;
    }

    /**
     * Acts as a toggle: tapping the playing item stops it, while tapping another item stops the
     * current one and starts the new one.
     */
    public void playOrStop(RecordInfo recordInfo){
        if(recordInfo == null) return;
        boolean isPlay = true;
        if (MediaHelper.get().isPlaying()) {
            if(mCurrentPlayItem == recordInfo){ // stop current playing item
                isPlay = false;
            }
            stopPlaying();
        }

        if (isPlay) {
            startPlaying(recordInfo);
        }
    }

    /**
     * mCurrentPlayItem and the start callback are set only when MediaHelper reports a successful
     * start; a failed or throwing start leaves state unchanged.
     */
    public void startPlaying(RecordInfo item) {
        try {
            if (MediaHelper.get().start(item.getFile().getPath())) {
                item.setPlaying(true);
                int duration = MediaHelper.get().getDuration();
                if(mCallback != null){
                    mCallback.onPlayStart(duration);
                }
                mCurrentPlayItem = item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the player and notifies onPlayEnd even when nothing was playing.
     */
    public void stopPlaying() {
        MediaHelper.get().reset();
        if(mCurrentPlayItem != null) {
            mCurrentPlayItem.setPlaying(false);
            mCurrentPlayItem = null;
        }

        if(mCallback != null){
            mCallback.onPlayEnd();
        }
    }

    public void toEdit(RecordInfo item){
        if(item == null)return;
        // The data URI is the raw absolute path, and the target activity is chosen explicitly by
        // package and class name.
        Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(item.getFile().getAbsolutePath()));
        intent.putExtra("title", item.getFilename());
        intent.putExtra("fromSavedList", true);
        intent.setClassName("com.torterio.recorder", "com.torterio.recorder.edit.EditActivity");
        mContext.startActivity(intent);
    }

    /**
     * delete some item from sd card
     * @param recordInfo
     */
    public boolean delete(RecordInfo recordInfo){
        // Playback is stopped before the file goes away, so the player no longer reads a deleted
        // file.
        if(isPlaying(recordInfo)){
            stopPlaying();
        }
        boolean isSuccess = false;
        // The media store row is removed and the broadcast sent only after the file deletion
        // succeeds; on failure both are left untouched.
        if (recordInfo.getFile().delete()) {
            isSuccess = true;
            afterDelete(recordInfo.getId(), recordInfo.getFilepath());
        }
        return isSuccess;
    }

    public void afterDelete(String _id, String filepath){
        String where = MediaStore.Audio.Media._ID + " = " + _id;
        mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
        final Intent intent = new Intent("com.torterio.recorder.delete_recording");
        intent.putExtra("delete_recording_path", filepath);
        mContext.sendBroadcast(intent);
    }

    public boolean rename(RecordInfo recordInfo, String newFileName) {
        File oldFile = recordInfo.getFile();
        String oldFilePath = oldFile.getPath();
        // Keeps the file in its folder and forces the .amr extension, e.g. renaming
        // /sdcard/rec/a.amr to "b" gives /sdcard/rec/b.amr.
        String newFilePath = StringUtils.buildString(oldFile.getParent(), "/", newFileName, ".amr");
        File newFile = new File(newFilePath);
        boolean isSuccess = false;
        // The in-memory record and the media store change only after the file system rename
        // succeeds.
        if(oldFile.renameTo(newFile)){
            isSuccess = true;
            recordInfo.setFile(newFile);
            recordInfo.setFilename(newFileName);
            recordInfo.setFilepath(newFilePath);
            afterRename(recordInfo, newFileName, newFilePath, oldFilePath);
        }
        return isSuccess;
    }

    /**
     * Rewrites the title and path of the same media store row by id, then sends the delete
     * broadcast with the old path so listeners stop using it.
     */
    public void afterRename(RecordInfo item, String newName, String path, String oldPath){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, newName);
        values.put(MediaStore.Audio.Media.DATA, path);
        String where = MediaStore.Audio.Media._ID + " = " + item.getId();
        mContext.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, null);
        Intent intent = new Intent("com.torterio.recorder.delete_recording");
        intent.putExtra("delete_recording_path", oldPath);
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置铃声
     */
    public boolean setAsRing(@NonNull RecordInfo item, String typeKey, int type) {
        // typeKey names the media store flag column set on this row; type is passed unchanged to
        // RingtoneManager to pick which default sound is replaced.
        ContentValues values = new ContentValues();
        values.put(typeKey, true);
        String where = MediaStore.Audio.Media._ID + " = " + item.getId();
        mContext.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, null);
        Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(item.getId()));
        boolean isSuccess = false;
        try {
            RingtoneManager.setActualDefaultRingtoneUri(mContext, type, newUri);
            // Success reflects only the ringtone call; the row count from the flag update above is
            // not checked.
            isSuccess = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    public void onResume(){
        MediaHelper.get().setOnCompletionListener(this);
    }

    /**
     * Must pair with onResume: the listener is cleared here, so completions after a pause no
     * longer reach this presenter.
     */
    public void onPause(){
        if(MediaHelper.get().isPlaying()){
            stopPlaying();
        }
        MediaHelper.get().setOnCompletionListener(null);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Mirrors stopPlaying but resets the player that finished instead of going through
        // MediaHelper.
        mp.reset();
        if(mCurrentPlayItem != null) {
            mCurrentPlayItem.setPlaying(false);
            mCurrentPlayItem = null;
        }
        if(mCallback != null){
            mCallback.onPlayEnd();
        }
    }

}
