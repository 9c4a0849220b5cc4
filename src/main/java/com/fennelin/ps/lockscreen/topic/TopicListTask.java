/*
 * Fetches one page of topics in the background and passes the raw response with the HTTP status to
 * a TopicListCallback, leaving every success check to the receiver. The page, user and udid are
 * fixed at construction. The type can still be changed through setType before the task starts.
 */
package com.fennelin.ps.lockscreen.topic;

import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;

import java.lang.ref.SoftReference;

public class TopicListTask extends ApiTask {

    private SocialApi api = new SocialApi();
    private int page;
    private String udid;
    private int type;
    private long userId;

    public interface TopicListCallback {
        void onLoaded(TopicResponse response, RequestStatus status);
    }

    /**
     * Held through a SoftReference; if the callback is collected, the result is dropped.
     */
    SoftReference<TopicListCallback> callback;

    public TopicListTask(TopicListCallback callback, int page, int type, long userId, String udid) {
        this.page = page;
        this.udid = udid;
        this.type = type;
        this.userId = userId;
        this.callback = new SoftReference<TopicListCallback>(callback);
    }

    /**
     * Short form for the logged-in user and the whole topic list (type 0).
     */
    public TopicListTask(TopicListCallback callback, int page) {
        // UserManager must already hold a user, since its userId is read here.
        this(callback, page, 0, UserManager.getInstance().getUserInfo().userId, SApplication.getInstance().uid);
    }

    /**
     * Takes effect only if called before doInBackground reads type in load.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return load((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((TopicResponse) result);
    }

    public TopicResponse load(String... params) {
        return api.getTopicList(page, type, userId, udid);
    }

    protected void handleResult(TopicResponse response) {
        super.onPostExecute(response);
        TopicListCallback listener = callback.get();
        if (listener != null) {
            // The response may be null, and the status is whatever api.http holds after the
            // request.
            listener.onLoaded(response, api.http.status);
        }
    }
}
