/*
 * Lists saved recordings and offers actions on each one: play or stop, edit, rename, delete, send,
 * set as ring, and show details. Each onResume reloads the list on a worker thread through
 * ListPresenter and hands it to ListAdapter. A tap stores the row index in mCurrentClickPosition
 * and opens the operation menu, and each later dialog callback reads that index to get its
 * RecordInfo from the adapter. The presenter reports playback through onPlayStart and onPlayEnd.
 * These show or hide the progress bar and start or stop a 100 ms updater that reads the shared
 * MediaHelper position.
 */
package com.torterio.recorder.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torterio.base.NS;
import com.torterio.base.activity.AdActivity;
import com.torterio.base.dialog.MessageDialog;
import com.torterio.base.utils.ToastUtils;
import com.torterio.recorder.DetailsView;
import com.torterio.recorder.R;
import com.torterio.recorder.dialog.FileNameDialog;
import com.torterio.recorder.helper.MediaHelper;
import com.torterio.recorder.model.RecordInfo;

import java.util.List;

public class ListActivity extends AdActivity implements FileNameDialog.OnFileNameChangedListener, ListPresenter.Callback {
    private final String TAG = "ListActivity";

    private ListAdapter mListAdapter;
    private ListView mListView;
    private TextView mNoRecordingText;

    private ListPresenter mListPresenter;

    /**
     * Compared with the index of the item picked from R.array.recording_operations, so the order
     * here must follow that array.
     */
    private final int PLAY_OR_STOP = 0;
    private final int EDIT = 1;
    private final int RENAME = 2;
    private final int DELETE = 3;
    private final int SEND = 4;
    private final int SET_AS = 5;
    private final int DETAIL = 6;
    
    /**
     * Compared in the same way with the item index from R.array.ring_list in the set-as menu.
     */
    private final int RING_CALLER = 0;
    private final int RING_NOTIFICATION = 1;
    private final int RING_ALARM = 2;

    /**
     * Set by each row tap and read later by the menu and dialog callbacks. The adapter returns
     * null for a position that has no row, and each reader checks for that.
     */
    private int mCurrentClickPosition = 0;

    /**
     * The builders are created on first use and kept. Each show() on a builder makes a new dialog
     * from the same settings.
     */
    private AlertDialog.Builder mOperationDialog;
    private FileNameDialog mRenameDialog;
    private AlertDialog.Builder mSetAsRingDialog;

    private LinearLayout mPlayingLinearLayout;
    private SeekBar mPlayingBar;
    private TextView mPlayingEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording_list_activity);
        init();
    }

    private void init() {
        initBannerAd(true);
        
        mListPresenter = new ListPresenter(this);
        // The presenter calls back into this activity for play start and end.
        mListPresenter.setCallback(this);

        mListView = (ListView) findViewById(R.id.saved_list_listview);
        mListView.setFastScrollEnabled(true);
        mListAdapter = new ListAdapter(this);
        mListView.setAdapter(mListAdapter);

        mNoRecordingText = (TextView) findViewById(R.id.saved_list_no_recording_textview);
        mPlayingLinearLayout = (LinearLayout) findViewById(R.id.recording_list_play_layout);
        mPlayingBar = (SeekBar) findViewById(R.id.recording_list_play_seekbar);
        mPlayingBar.setOnSeekBarChangeListener(new PlayingBarListener());
        mPlayingEndTime = (TextView) findViewById(R.id.recording_list_play_endtime);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
               // Ignores positions outside the adapter's rows, so mCurrentClickPosition always
               // points at a row when the menu opens.
               if (position < 0 || position >= mListAdapter.getCount()) {
                   return; 
               }
               mCurrentClickPosition = position;
               showOperationMenu();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter resumes before the list reloads.
        mListPresenter.onResume();
        loadData();
    }
    
    @Override
    protected void initActionBar() {
        setActionBarEnable(true);
        setTitle(R.string.recording_list);
    }

    @Override
    public void onPause() {
        super.onPause();
        mListPresenter.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showOperationMenu() {
        if (mOperationDialog == null) {
            mOperationDialog = new AlertDialog.Builder(this);
            mOperationDialog.setTitle(R.string.operation);
            mOperationDialog.setItems(R.array.recording_operations, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen index goes to the constants above. Play, edit and send go
                    // straight to the presenter, and the other actions open a further dialog.
                    switch (which) {
                        case PLAY_OR_STOP:
                            mListPresenter.playOrStop(mListAdapter.getItem(mCurrentClickPosition));
                            break;
                        case EDIT:
                            mListPresenter.toEdit(mListAdapter.getItem(mCurrentClickPosition));
                            break;
                        case RENAME:
                            showRenameDialog();
                            break;
                        case DELETE:
                            showDeleteDialog();
                            break;
                        case SEND:
                            mListPresenter.sendRecording(mListAdapter.getItem(mCurrentClickPosition));
                            break;
                        case SET_AS:
                            showSetAsMenu();
                            break;
                        case DETAIL:
                            showDetailDialog();
                            break;
                    }
                }
            });
            mOperationDialog.setNegativeButton(R.string.cancel, null);
        }
        mOperationDialog.show();
    }

    private void showSetAsMenu() {
        if (mSetAsRingDialog == null) {
            mSetAsRingDialog = new AlertDialog.Builder(this);
            mSetAsRingDialog.setTitle(R.string.set_as);
            mSetAsRingDialog.setItems(R.array.ring_list, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSetAsMenuClick(which);
                }
            });
            mSetAsRingDialog.setNegativeButton(R.string.cancel, null);
            // Opens the system sound settings instead of picking a ring type.
            mSetAsRingDialog.setPositiveButton(R.string.sound_settings, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Settings.ACTION_SOUND_SETTINGS);
                    startActivity(i);
                }
            });
        }
        
        mSetAsRingDialog.show();
    }

    /**
     * Posts itself again every 100 ms on the main handler until onPlayEnd removes it. While the
     * user drags the bar it skips the update, so the thumb does not jump back under the finger.
     */
    private Runnable mProgressUpdater = new Runnable() {

        @Override
        public void run() {
            if (!mIsTracking) {
                mPlayingBar.setProgress(MediaHelper.get()
                        .getCurrentPosition());
            }
            getMainHandler().postDelayed(mProgressUpdater, 100);
        }
    };
    
    /**
     * True from the start of a touch on the seek bar until its release.
     */
    private boolean mIsTracking = false;

    @Override
    public void onPlayStart(int duration) {
        // The bar's max is the duration in milliseconds, in the same units as the player position
        // used as progress, e.g. 30000 for a 30 s clip.
        mPlayingBar.setMax(duration);
        mPlayingEndTime.setText(NS.millsToTimeFormat(duration));
        mPlayingLinearLayout.setVisibility(View.VISIBLE);
        getMainHandler().post(mProgressUpdater);
        // Redraws the rows so the playing icon follows RecordInfo.isPlaying().
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayEnd() {
        mPlayingLinearLayout.setVisibility(View.GONE);
        // Stops the updater loop started in onPlayStart.
        getMainHandler().removeCallbacks(mProgressUpdater);
        mListAdapter.notifyDataSetChanged();
    }
    
    private void showRenameDialog() {
        RecordInfo info = mListAdapter.getItem(mCurrentClickPosition);
        if (info != null) {
            // The dialog is built once with its title and listener. The name and parent folder are
            // set again on every open, so the file-exists check looks in the tapped recording's
            // folder.
            if (mRenameDialog == null) {
                mRenameDialog = new FileNameDialog(this);
                mRenameDialog.setTitleText(getString(R.string.rename));
                mRenameDialog.setOnFileNameChangedListener(this);
            }
            mRenameDialog.setOriginName(info.getFilename());
            mRenameDialog.setNeedCheckFileExist(true, info.getFile().getParent());
            mRenameDialog.show();
        }
    }

    @Override
    public void onFileNameChanged(String filename) {
        // Uses the same tapped row the rename dialog was opened for. The presenter's result picks
        // the toast, and a success redraws the rows.
        RecordInfo info = mListAdapter.getItem(mCurrentClickPosition);
        if (info != null) {
            if (mListPresenter.rename(info, filename)) {
                mListAdapter.notifyDataSetChanged();
                ToastUtils.alertL(ListActivity.this, R.string.operation_completed);
            } else {
                ToastUtils.alertL(ListActivity.this, R.string.operation_failed);
            }
        }
    }
    
    private void showDeleteDialog() {
        final RecordInfo info = mListAdapter.getItem(mCurrentClickPosition);
        if (info != null) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(info.getFilename());
            dialog.setContent(getString(R.string.delete_msg));
            dialog.setOnMessageDialogListener(new MessageDialog.OnMessageDialogListener() {
                
                @Override
                public void onRightButtonClick() {
                    // The row leaves the adapter only when the presenter reports the delete
                    // succeeded. Removing the last row shows the empty-list text.
                    if (mListPresenter.delete(info)) {
                        mListAdapter.remove(info);
                        if (mListAdapter.getCount() == 0) {
                            setNoDataVisibility(View.VISIBLE);
                        }
                        ToastUtils.alertL(ListActivity.this, R.string.operation_completed);
                    } else {
                        ToastUtils.alertL(ListActivity.this, R.string.operation_failed);
                    }
                }
                
                @Override
                public void onLeftButtonClick() {
                }
            });
            dialog.show();
        }
    }
    
    private void onSetAsMenuClick(int which) {
        RecordInfo info = mListAdapter.getItem(mCurrentClickPosition);
        if (info == null) {
            return;
        }

        String columnName;
        int ring_type;
        
        // Maps the menu index to a MediaStore column and a RingtoneManager type, e.g. which 1
        // gives IS_NOTIFICATION and TYPE_NOTIFICATION. Any other index returns with nothing
        // changed.
        switch (which) {
            case RING_CALLER:
                columnName = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                ring_type = RingtoneManager.TYPE_RINGTONE;
                break;
            case RING_NOTIFICATION:
                columnName = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                ring_type = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case RING_ALARM:
                columnName = MediaStore.Audio.AudioColumns.IS_ALARM;
                ring_type = RingtoneManager.TYPE_ALARM;
                break;
            default:
                // 排除意外
                return;
        }
        
        if (mListPresenter.setAsRing(info, columnName, ring_type)) {
            ToastUtils.alert(ListActivity.this, R.string.operation_completed);
        } else {
            ToastUtils.alert(ListActivity.this, R.string.operation_failed);
        }
    }
    
    private void showDetailDialog() {
        RecordInfo info = mListAdapter.getItem(mCurrentClickPosition);
        if (info != null) {
            // Shows the file name with its extension from File, the parent folder, the formatted
            // duration and the size from Formatter.formatFileSize.
            DetailsView dv = new DetailsView(this, info.getFile().getName(), info.getDateStr(),
                    info.getFile().getParent(), NS.millsToTimeFormat(info.getDuration()),
                    Formatter.formatFileSize(this, info.getSize()));
            dv.show();
        }
    }
    
    private void refreshData(final List<RecordInfo> list) {
        // Called from the worker thread in loadData, so the adapter update runs through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mListAdapter.refreshData(list);
            }
        });
    }
    
    private void setNoDataVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mNoRecordingText != null) {
                    mNoRecordingText.setVisibility(visibility);
                }
            }
        });
    }
    
    /**
     * Runs on every onResume. The list is fetched off the main thread, and the views are updated
     * through runOnUiThread. The adapter takes the result in both cases, so an empty result
     * clears the old rows under the empty-list text.
     */
    private void loadData() {
        showLoadingDialog();
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                List<RecordInfo> list = mListPresenter.getRecordingList();
                // A null list and an empty list both count as no data. A null list still goes to
                // the adapter, which then reports zero rows.
                if (list == null || list.size() == 0) {
                    setNoDataVisibility(View.VISIBLE);
                } else {
                    setNoDataVisibility(View.GONE);
                }
                refreshData(list);
                dismissLoadingDialog();
            }
        }).start();
    }
    
    /**
     * Tracks touches on the progress bar so that the updater and user seeks do not fight over the
     * position.
     */
    class PlayingBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true; 
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only while playing, so letting go of the bar when playback has stopped leaves
            // the player untouched.
            if (MediaHelper.get().isPlaying()) {
                MediaHelper.get()
                        .seekTo(mPlayingBar.getProgress());
            }
            mIsTracking = false;
        }
    }
}
