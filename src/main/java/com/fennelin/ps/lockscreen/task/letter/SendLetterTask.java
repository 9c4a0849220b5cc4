/*
 * Sends content to recId through MessageApi on the background thread. Then, on the main thread, it
 * closes any loading dialog and passes the response and the api's HTTP status to the callback.
 */
package com.fennelin.ps.lockscreen.task.letter;

import android.app.Activity;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.MessageApi;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.ActivityApiTask;

/**
 * Sends one letter to recId. The result is dropped once the activity is gone.
 */
public class SendLetterTask extends ActivityApiTask {

    /**
     * Each task owns its own MessageApi, so the api.http.status read in handleResult belongs to
     * this request.
     */
    private MessageApi api = new MessageApi();
    private Callback callback;
    private long recId;
    public final String content;

    public interface Callback {
        void onSendResult(CommonResponse response, RequestStatus status);
    }

    public SendLetterTask(Activity activity, Callback callback, long recId, String content) {
        super(activity);
        this.callback = callback;
        this.recId = recId;
        this.content = content;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because ApiTask.start passes a String[]; send ignores the params.
        return send((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((CommonResponse) result);
    }

    public CommonResponse send(String... params) {
        return api.sendPrivateLetter(content, recId);
    }

    protected void handleResult(CommonResponse response) {
        super.onPostExecute(response);
        // The callback is skipped when the activity is finishing or has been collected, while the
        // dialog is still released by the super call above.
        if (getActivity() != null) {
            callback.onSendResult(response, api.http.status);
        }
    }
}
