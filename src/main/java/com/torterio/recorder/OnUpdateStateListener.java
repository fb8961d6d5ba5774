package com.torterio.recorder;

import android.os.Bundle;

/**
 * Callbacks for state, indicator, progress and message updates, each with its data in a Bundle.
 */
public interface OnUpdateStateListener {

    void onStateChanged(Bundle data);

    void onIndicatorChanged(Bundle data);

    void onProgressChanged(Bundle data);

    void onMessageAlert(Bundle data);
}
