/*
 * Shows an input dialog for a file name, passes the accepted name to OnFileNameChangedListener and
 * then closes itself. The caller sets options with the setters and then calls show(), which copies
 * the title, original name and length limit into the views, so a setter takes effect only at the
 * next show(). Pressing the sure button trims the text and runs the checks in this order:
 * unchanged name, existing file with the ".amr" extension under the parent path, empty name,
 * invalid name. A failed check keeps the dialog open and shows an error in the message view.
 */
package com.torterio.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.base.utils.FileUtils;
import com.torterio.base.utils.StringUtils;
import com.torterio.recorder.R;

import java.io.File;

/**
 * 文件名称修改对话框
 * 
 */
public class FileNameDialog extends Dialog implements View.OnClickListener {
    private View mSureButton;
    private View mCancelButton;
    private EditText mContentEdit;
    private TextView mTitleText;
    private TextView mCountText;
    private TextView mMessageText;
    private Context mContext;
    
    String mTitle;
    String mOriginName;
    
    String mParentPath;
    /**
     * Both default to false, so there is no disk check and keeping the original name just closes
     * the dialog.
     */
    boolean mNeedCheckFileExist = false;
    boolean mAllowSameName = false;
    
    /**
     * Zero or less means no limit and a hidden counter.
     */
    private int mMaxLength;

    public FileNameDialog(Context context) {
        super(context, R.style.prefix_name_dialog);
        mContext = context;
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.prefix_name_dialog, null);

        mTitleText = (TextView) root.findViewById(R.id.prefix_name_title_text);
        mContentEdit = (EditText) root.findViewById(R.id.prefix_name_content_edit);
        mCountText = (TextView) root.findViewById(R.id.prefix_name_count_text);
        mMessageText = (TextView) root.findViewById(R.id.prefix_name_message_text);
        
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the characters left, e.g. a limit of 20 with 5 typed shows 15.
                // The LengthFilter set in initData keeps it from going below zero.
                if (mMaxLength > 0) {
                    mCountText.setText(String.valueOf(mMaxLength-s.length()));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        mSureButton = root.findViewById(R.id.prefix_name_sure_button);
        mCancelButton = root.findViewById(R.id.prefix_name_cancel_button);
        
        mSureButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        
        setContentView(root);
    }
    
    private void onSure() {
        String filename = mContentEdit.getText().toString().trim();
        
        // When same names are not allowed, keeping the original name closes the dialog without
        // calling the listener, so no rename happens.
        if (mAllowSameName == false && !TextUtils.isEmpty(mOriginName) && mOriginName.equals(filename)) {//名字相同
            dismiss();
            return;
        }
        // Checks "parent/name.amr", e.g. parent "/sdcard/rec" and name "a" checks
        // "/sdcard/rec/a.amr". A match keeps the dialog open.
        if (mNeedCheckFileExist && !TextUtils.isEmpty(mParentPath)) {
            String path = StringUtils.buildString(mParentPath, "/", filename, ".amr");
            File newFile = new File(path);
            if (newFile != null && newFile.exists()) {
                setMessageText(R.string.filename_exists);
                return;
            }
        }
        
        // Empty and invalid names keep the dialog open. Only a name that passes every check
        // reaches the listener and closes the dialog.
        if (TextUtils.isEmpty(filename)) {
            setMessageText(R.string.filename_empty);
        } else {
            if (!FileUtils.isValidFilename(filename)) {
                setMessageText(R.string.filename_invalid);
                return;
            }
            if (mOnFileNameChangedListener != null) {
                mOnFileNameChangedListener.onFileNameChanged(filename);
            }
            dismiss();
        }
    }

    /**
     * Runs after each show(). Clearing the message removes an error left from the last use.
     */
    private void initData() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleText.setText(mTitle);
        }
        
        if (!TextUtils.isEmpty(mOriginName)) {
            mContentEdit.setText(mOriginName);
            mContentEdit.setSelection(mOriginName.length());// 光标置后
        }
        
        if (mMaxLength > 0) {
            mContentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
            // The counter starts from the original name's length, e.g. a limit of 20 and "abc"
            // gives 17. A null name counts as zero.
            mCountText.setText(String.valueOf(mMaxLength-(mOriginName == null ? 0 : mOriginName.length())));
            mCountText.setVisibility(View.VISIBLE);
        } else {
            mCountText.setVisibility(View.GONE);
        }
        
        mMessageText.setText("");
    }
    
    public void setTitleText(String title) {
        mTitle = title;
    }
    
    public void setOriginName(String name) {
        mOriginName = name;
    }

    /**
     * An empty or null parentPath turns the check off even when isNeed is true.
     */
    public void setNeedCheckFileExist(boolean isNeed, String parentPath) {
        mNeedCheckFileExist = isNeed;
        mParentPath = parentPath;
    }
    
    private void setMessageText(int resId) {
        setMessageText(mContext.getString(resId));
    }
    
    private void setMessageText(String message) {
        mMessageText.setText(message);
        mMessageText.setVisibility(View.VISIBLE);
    }
    
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }
    
    public void setAllowSameName(boolean allow) {
        mAllowSameName = allow;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so the views are refilled every time the dialog opens.
        initData();
    }
    
    private OnFileNameChangedListener mOnFileNameChangedListener;

    public void setOnFileNameChangedListener(OnFileNameChangedListener l) {
        mOnFileNameChangedListener = l;
    }
    
    public static interface OnFileNameChangedListener {
        public void onFileNameChanged(String fileName);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without calling the listener.
        switch (v.getId()) {
            case R.id.prefix_name_sure_button:
                onSure();
                break;
            case R.id.prefix_name_cancel_button:
                dismiss();
                break;
        }
    }
}
