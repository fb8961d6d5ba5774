package com.torterio.recorder.record;

import android.os.StatFs;

import com.torterio.base.NS;
import com.torterio.base.utils.StringUtils;

import java.io.File;

/**
 * Turns the free space of the recording storage into seconds of recording at the bit rate.
 */
public class RemainingTimeCalculator {
    public static final int UNKNOWN_LIMIT = 0;
    public static final int DISK_SPACE_LIMIT = 2;

    /**
     * Bits per second.
     */
    private int mBitRate;
    /**
     * The limit the last timeRemaining() met: 2 the disk, 1 a maximum length, which nothing sets.
     */
    private int mCurrentLowerLimit = UNKNOWN_LIMIT;

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void reset() {
        mCurrentLowerLimit = UNKNOWN_LIMIT;
    }

    private long availableBytes() {
        // A new StatFs is made on each call, so the value is current.
        return new StatFs(NS.SDCardPath).getAvailableBytes();
    }

    public boolean diskSpaceAvailable() {
        return availableBytes() > 0;
    }

    /**
     * Seconds of recording that still fit, keeping room for completing to join the pieces
     * recorded so far into one file.
     */
    public long timeRemaining() {
        mCurrentLowerLimit = DISK_SPACE_LIMIT;
        long recordedBytes = 0;
        // A missing temp folder gives null and counts as 0 bytes.
        File[] pieces = new File(StringUtils.buildString(NS.SDCardPath, NS.DIR_RECORDER), "temp").listFiles();
        for (int i = 0; pieces != null && i < pieces.length; i++) {
            recordedBytes += pieces[i].length();
        }
        // With 1,000,000 bytes free, 200,000 in pieces and 12,200 bit/s: 800,000 × 8 / 12,200 =
        // 524 s. A zero bit rate throws ArithmeticException, and pieces larger than the free space
        // give a negative result.
        return (availableBytes() - recordedBytes) * 8 / mBitRate;
    }

    public int currentLowerLimit() {
        return mCurrentLowerLimit;
    }
}
