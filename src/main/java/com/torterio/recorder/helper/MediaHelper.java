/*
 * Wraps one MediaPlayer shared by all callers through a singleton that is created on first use. An
 * IOException from setting a source or preparing becomes a false result. The other calls go
 * straight to the player, so MediaPlayer's state rules apply, and a new source needs reset()
 * first.
 */
package com.torterio.recorder.helper;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaHelper {
    
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    MediaPlayer mMediaPlayer = new MediaPlayer();
    
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }
    
    public boolean prepare() {
        try {
            mMediaPlayer.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Sets the source, prepares synchronously and starts. False means an IOException was caught
     * and playback did not begin.
     */
    public boolean start(String dataSource) {
        try {
            mMediaPlayer.setDataSource(dataSource);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public void stop() {
        mMediaPlayer.stop();
    }
    
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }
    
    public boolean setDataSource(String dataSource) {
        try {
            mMediaPlayer.setDataSource(dataSource);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public void reset() {
        mMediaPlayer.reset();
    }
    
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }
    
    private static MediaHelper INSTANCE;
    
    private MediaHelper() {
    }
    
    /**
     * Creates the instance on the first call. Later calls return the same object and so the same
     * player.
     */
    public static MediaHelper get() {
        if (INSTANCE == null) {
            INSTANCE = new MediaHelper();
        }
        
        return INSTANCE;
    }
}
