/*
 * Fetches page `page` of new replies through SocialApi on a background thread. On the main thread
 * it gives the response and HTTP status first to the PullResultHandler and then to the callback,
 * both with the same values.
 */
package com.fennelin.ps.lockscreen.task.msg;

import com.fennelin.ls.common.module.bean.social.NewReplyResponse;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.widget.PullResultHandler;

/**
 * Loads one page of reply notifications. The list state is updated before the callback runs.
 */
public class NewReplyTask extends ApiTask {

    /**
     * A fresh SocialApi for each task keeps api.http.status tied to this one request.
     */
    private SocialApi api = new SocialApi();
    private int page;
    private ReplyCallback callback;
    private PullResultHandler handler;

    public interface ReplyCallback {
        void onReplyLoaded(NewReplyResponse response, RequestStatus status);
    }

    public NewReplyTask(int page, ReplyCallback callback, PullResultHandler handler) {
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
        handleResult((NewReplyResponse) result);
    }

    public NewReplyResponse load(String... params) {
        // page is fixed when the task is built, so each page needs a new task, and an AsyncTask
        // runs only once anyway.
        return api.getNewReplies(page);
    }

    protected void handleResult(NewReplyResponse response) {
        super.onPostExecute(response);
        handler.handleResult(response, api.http.status);
        callback.onReplyLoaded(response, api.http.status);
    }
}
