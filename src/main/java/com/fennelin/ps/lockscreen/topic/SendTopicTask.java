/*
 * Posts a new topic in the background and reports to a SendTopicCallback. doInBackground calls
 * SocialApi.postTopic with the topic given at construction. handleResult runs the base class's
 * handling, then on success (HTTP OK, a non-null body and an ok result code) toasts and calls
 * onSent, and otherwise toasts the failure and calls onSendFailed.
 */
package com.fennelin.ps.lockscreen.topic;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;

public class SendTopicTask extends ApiTask {

    private SocialApi api = new SocialApi();

    private TopicResponse.Topic topic;

    public interface SendTopicCallback {
        void onSent();

        void onFinished();

        void onSendFailed();
    }

    /**
     * Held directly, not through a soft reference. When it is null, the result gets no toast and
     * no callback.
     */
    SendTopicCallback callback;

    public SendTopicTask(TopicResponse.Topic topic, SendTopicCallback callback) {
        this.callback = callback;
        this.topic = topic;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return send((String[]) objects);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((CommonResponse) result);
    }

    public CommonResponse send(String... params) {
        return api.postTopic(topic);
    }

    public void handleResult(CommonResponse response) {
        super.onPostExecute(response);
        if (callback != null) {
            if (api.http.status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
                ToastUtil.showToast("发送成功", SApplication.getInstance());
                callback.onSent();
            } else {
                ToastUtil.showResponse("发送失败", api.http.status, SApplication.getInstance(), response);
                callback.onSendFailed();
            }
            // Runs after either onSent or onSendFailed, so work common to both outcomes belongs
            // here.
            callback.onFinished();
        }
    }
}
