package com.torterio.core.network;

import android.os.AsyncTask;

/**
 * AsyncTask that passes the first TaskHandler through the background step and then calls its
 * response with the info field on the main thread.
 */
public class JsonTask extends AsyncTask<TaskHandler, Integer, TaskHandler> {
    String info = null;

    @Override
    protected TaskHandler doInBackground(TaskHandler... handlers) {
        TaskHandler t = handlers[0];
        return t;
    }

    @Override
    protected void onPostExecute(TaskHandler t) {
        t.task_response(info);
    }
}
