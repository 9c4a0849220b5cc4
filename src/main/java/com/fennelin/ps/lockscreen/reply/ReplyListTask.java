/*
 * Loads one page of replies for a topic in the background and reports to a ReplyListCallback.
 * doInBackground calls SocialApi.getReplyList with the page, topic id and type fixed at
 * construction. onPostExecute runs the base class's handling and then either passes the response
 * to onLoaded, or shows a failure toast and calls onError with the HTTP status.
 */
package com.fennelin.ps.lockscreen.reply;

import com.fennelin.ls.common.module.bean.social.ReplyListResponse;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;

import java.lang.ref.SoftReference;

public class ReplyListTask extends ApiTask {

    public interface ReplyListCallback {
        void onLoaded(ReplyListResponse response);

        void onError(RequestStatus status);
    }

    private int page;
    private int topicId;
    private int type;
    private SocialApi api = new SocialApi();

    /**
     * Held through a SoftReference. If the callback has been collected, the result is dropped,
     * with no toast and no error callback.
     */
    private SoftReference<ReplyListCallback> callback;

    public ReplyListTask(ReplyListCallback callback, int topicId, int page, int type) {
        this.callback = new SoftReference<ReplyListCallback>(callback);
        this.topicId = topicId;
        this.page = page;
        this.type = type;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return load((String[]) objects);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((ReplyListResponse) result);
    }

    public ReplyListResponse load(String... params) {
        return api.getReplyList(page, topicId, type);
    }

    public void handleResult(ReplyListResponse response) {
        // The base class's post-execute handling runs before the callback is looked up.
        super.onPostExecute(response);
        ReplyListCallback listener = callback.get();
        if (listener != null) {
            // Success needs all three conditions: HTTP OK, a non-null body, and an ok result code.
            if (api.http.status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
                listener.onLoaded(response);
            } else {
                // A null body is reported with ResultCode.ERROR's code so the toast still gets a
                // result code.
                int responseCode = response == null ? ResultCode.ERROR.code : response.status;
                ToastUtil.showResultCode("获取失败", api.http.status, responseCode, SApplication.getInstance());
                listener.onError(api.http.status);
            }
        }

    }
}
