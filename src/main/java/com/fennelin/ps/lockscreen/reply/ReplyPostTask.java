/*
 * Posts a reply to a topic and hands the locally built reply to a callback once the server accepts
 * it. The constructor builds the whole Reply on the calling thread: content, a client timestamp,
 * author details from UserManager, the city from CommonDataManager's image info, and the
 * addressee. doInBackground sends that object with the topic id and replyId via
 * SocialApi.postReply. handleResult toasts the outcome and, on success, passes the same Reply
 * object to onReplied, not anything the server returned.
 */
package com.fennelin.ps.lockscreen.reply;

import android.app.Activity;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.task.ActivityApiTask;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;

import java.lang.ref.SoftReference;

public class ReplyPostTask extends ActivityApiTask {

    private SocialApi api;

    private TopicResponse.Topic topic;

    private TopicResponse.Reply reply;

    public interface ReplyPostCallback {
        void onReplied(TopicResponse.Reply reply);
    }

    /**
     * If this reference has been collected by the time the result arrives, neither toast nor
     * callback happens.
     */
    SoftReference<ReplyPostCallback> callback;

    /**
     * The logged-in user from UserManager must be non-null here. City falls back to an empty
     * string when no image info is stored.
     */
    public ReplyPostTask(Activity activity, String content, ReplyPostCallback callback, TopicResponse.Topic topic,
                         TopicResponse.Reply replyTo) {
        super(activity);
        loadingMessage = "回复中";
        api = new SocialApi();
        this.callback = new SoftReference<ReplyPostCallback>(callback);
        this.topic = topic;
        ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(activity);

        reply = new TopicResponse.Reply();
        // The time is taken when the task is constructed, not when the request is sent.
        reply.time = System.currentTimeMillis();
        reply.content = content;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        reply.userName = userInfo.userName;
        reply.gender = userInfo.gender;
        reply.city = imageInfo != null ? imageInfo.city : "";
        // The reply's udid comes from the application's uid, while the name, gender and icon come
        // from UserInfo.
        reply.udid = SApplication.getInstance().uid;
        reply.userIcon = userInfo.userIcon;

        // A non-null replyTo addresses that reply's author and sets replyId to its id. When
        // it is null, the topic's author is addressed and replyId is 0.
        if (replyTo != null) {
            reply.atUdid = replyTo.udid;
            reply.atUserName = replyTo.userName;
            reply.atUserId = replyTo.userId;
        } else {
            reply.atUdid = topic.udid;
            reply.atUserName = topic.userName;
            reply.atUserId = topic.userId;
        }

        reply.replyId = replyTo != null ? replyTo.id : 0;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return post((String[]) objects);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((CommonResponse) result);
    }

    public CommonResponse post(String... params) {
        // replyId is passed both inside the reply and as its own argument.
        return api.postReply(reply, topic.id, reply.replyId);
    }

    public void handleResult(CommonResponse response) {
        super.onPostExecute(response);
        ReplyPostCallback listener = callback.get();
        if (listener != null) {
            // Success needs HTTP OK, a non-null body and an ok result code; on failure the toast
            // is built from the HTTP status and the response.
            if (api.http.status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
                ToastUtil.showToast("回复成功", SApplication.getInstance());
                listener.onReplied(reply);
            } else {
                ToastUtil.showResponse("回复失败", api.http.status, SApplication.getInstance(), response);
            }
        }

    }
}
