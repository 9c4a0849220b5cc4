/*
 * Runs one HTTP fetch on a background thread and turns the outcome into RequestCallback calls on
 * the main thread. The HttpClient belongs to the task, so the status it holds after doInBackground
 * is read in onPostExecute to tell a transport failure from a server refusal.
 */
package com.fennelin.ls.common.module;

import android.os.AsyncTask;

import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.fennelin.ps.lockscreen.request.RequestStatus;

/**
 * Fetches one URL in the background into a bean and tells the RequestCallback (may be null) on
 * the main thread: onStart, then onSuccess(bean) when the answer came with status 0, otherwise
 * onFailure(event), then onFinish.
 */
public class RequestTask<T extends CommonResponse> extends AsyncTask<Void, Void, T> {
    private final String url;
    private final Class<T> clazz;
    private final RequestCallback callback;
    private final HttpClient http = new HttpClient();

    public RequestTask(String url, Class<T> clazz, RequestCallback callback) {
        this.url = url;
        this.clazz = clazz;
        this.callback = callback;
    }

    public void start() {
        // An AsyncTask can be executed only once, so each RequestTask serves a single request.
        execute();
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        return http.fetch(url, clazz);
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback == null) {
            return;
        }
        if (http.status == RequestStatus.OK && result != null && result.status == 0) {
            callback.onSuccess(result);
        } else {
            // A transport failure or a null bean becomes code -1 with the client's status message;
            // a parsed answer with a non-zero status keeps the server's values, so status 3 gives
            // LoadError(3, msg).
            LoadError error = http.status != RequestStatus.OK || result == null
                    ? new LoadError(-1, http.status.message)
                    : new LoadError(result.status, result.msg);
            callback.onFailure(new DataChangeListener(error));
        }
        callback.onFinish();
    }
}
