package com.torterio.recorder;

/**
 * Declares commands to start, pause, continue, complete or discard a recording and to start or
 * stop playback.
 */
public interface IRecordService {

    void startRecording();

    void pauseRecording();

    void continueRecording();

    void completeRecording();

    void discardRecording();

    void startPlayback();

    void stopPlayback();
}
