package com.fennelin.ps.lockscreen.task;

import android.os.AsyncTask;

/**
 * A request run in the background: start() runs doInBackground on AsyncTask's background thread, and
 * onPostExecute hands the result back on the main thread.
 */
public abstract class ApiTask extends AsyncTask<Object, Object, Object> {

    /**
     * Starts the request; the parameters reach doInBackground as a String[].
     */
    public void start(String... params) {
        execute((Object[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
