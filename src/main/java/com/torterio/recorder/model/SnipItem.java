/*
 * Pairs a file with a length value set separately; the length stays zero until setLength is
 * called.
 */
package com.torterio.recorder.model;

import java.io.File;

/**
 * Each snip item.
 */
public class SnipItem {
    private File mFile;
    private long mLength;// length time

    public SnipItem(File file){
        mFile = file;
    }

    public File getFile(){
        return mFile;
    }

    public void setLength(long length){
        mLength = length;
    }

    public long getLength(){
        return mLength;
    }
}
