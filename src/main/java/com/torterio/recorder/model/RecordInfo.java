/*
 * Holds one recording's values behind getters and setters, with no logic of its own. Nothing keeps
 * the path, the file name and the File in step, so whoever fills an item must set each one.
 */
package com.torterio.recorder.model;

import java.io.File;

/**
 * One saved recording as the list shows it: its MediaStore row and its file.
 */
public class RecordInfo {
    /**
     * Held as text.
     */
    private String mId;
    private String mFilename;
    private String mFilepath;
    private String mMimetype;
    private long mSize;
    /**
     * Milliseconds, held in an int.
     */
    private int mDuration;
    /**
     * The list marks the row whose item has this flag set.
     */
    private boolean mPlaying;
    /**
     * Separate from mFilepath; setFile does not update the path string.
     */
    private File mFile;
    /**
     * mDate holds raw milliseconds and mDateStr the text shown; setting one never changes the
     * other.
     */
    private long mDate;
    private String mDateStr;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getFilepath() {
        return mFilepath;
    }

    public void setFilepath(String filepath) {
        mFilepath = filepath;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public void setMimetype(String mimetype) {
        mMimetype = mimetype;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    /**
     * Length in milliseconds.
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    /**
     * Last modified time of the file, in milliseconds.
     */
    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public String getDateStr() {
        return mDateStr;
    }

    public void setDateStr(String dateStr) {
        mDateStr = dateStr;
    }
}
