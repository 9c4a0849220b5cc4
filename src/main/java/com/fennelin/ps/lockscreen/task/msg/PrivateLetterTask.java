/*
 * Fetches page `page` of conversations through MessageApi on a background thread. On the main
 * thread it gives the response and HTTP status first to the PullResultHandler and then to the
 * callback, with no activity check.
 */
package com.fennelin.ps.lockscreen.task.msg;

import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse;
import com.fennelin.ps.lockscreen.request.MessageApi;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.widget.PullResultHandler;

/**
 * Loads one page of conversations. The list state is updated before the callback runs.
 */
public class PrivateLetterTask extends ApiTask {

    /**
     * A fresh MessageApi for each task keeps api.http.status tied to this request.
     */
    private MessageApi api = new MessageApi();
    private int page;
    private LetterCallback callback;
    private PullResultHandler handler;

    public interface LetterCallback {
        void onLettersLoaded(PrivateLetterResponse response, RequestStatus status);
    }

    public PrivateLetterTask(int page, LetterCallback callback, PullResultHandler handler) {
        this.page = page;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because ApiTask.start passes a String[]; load ignores the params.
        return load((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((PrivateLetterResponse) result);
    }

    public PrivateLetterResponse load(String... params) {
        // The page number comes from the constructor, so loading the next page needs a new task.
        return api.getPrivateLetters(page);
    }

    protected void handleResult(PrivateLetterResponse response) {
        super.onPostExecute(response);
        handler.handleResult(response, api.http.status);
        callback.onLettersLoaded(response, api.http.status);
    }
}
