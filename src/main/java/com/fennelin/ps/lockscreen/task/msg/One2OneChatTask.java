/*
 * Fetches page `page` of the letters exchanged with talkUserId through MessageApi on a background
 * thread, then passes the response and the api's HTTP status to the callback on the main thread.
 * Unlike ActivityApiTask subclasses, it calls back without checking any activity.
 */
package com.fennelin.ps.lockscreen.task.msg;

import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.ps.lockscreen.request.MessageApi;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.ApiTask;

/**
 * Loads one page of the letters between the current user and talkUserId, newest page first.
 */
public class One2OneChatTask extends ApiTask {

    /**
     * A fresh MessageApi for each task keeps api.http.status tied to this request.
     */
    private MessageApi api = new MessageApi();
    private int page;
    private ChatCallback callback;
    private long talkUserId;

    public interface ChatCallback {
        void onLettersLoaded(One2OneChatResponse response, RequestStatus status);
    }

    public One2OneChatTask(int page, ChatCallback callback, long talkUserId) {
        this.page = page;
        this.callback = callback;
        this.talkUserId = talkUserId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because ApiTask.start passes a String[]; load ignores the params.
        return load((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((One2OneChatResponse) result);
    }

    public One2OneChatResponse load(String... params) {
        return api.getChatMessages(page, talkUserId);
    }

    protected void handleResult(One2OneChatResponse response) {
        super.onPostExecute(response);
        callback.onLettersLoaded(response, api.http.status);
    }
}
