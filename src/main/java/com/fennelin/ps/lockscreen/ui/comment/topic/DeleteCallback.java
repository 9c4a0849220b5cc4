/*
 * Handles the result of a topic delete request. On failure it shows a toast built from the request
 * status and the response. On success it asks the TopicAdapter to animate the deleted row out.
 */
package com.fennelin.ps.lockscreen.ui.comment.topic;

import android.view.ViewParent;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.topic.TopicSubmitTask;
import com.fennelin.ps.lockscreen.util.ToastUtil;

class DeleteCallback implements TopicSubmitTask.TopicSubmitCallback {
    final TopicAdapter adapter;
    final ViewParent parent;
    final TopicResponse.Topic topic;

    DeleteCallback(TopicAdapter adapter, ViewParent parent, TopicResponse.Topic topic) {
        this.adapter = adapter;
        this.parent = parent;
        this.topic = topic;
    }

    @Override
    public void onFailed(RequestStatus requestStatus, CommonResponse response) {
        ToastUtil.showResponse("删除失败", requestStatus, adapter.getContext(), response);
    }

    @Override
    public void onSuccess() {
        // The stored parent is the delete view's parent, and that view's own parent is passed on
        // here. startDeleteAnimation then animates the view one level higher still.
        adapter.startDeleteAnimation(parent.getParent(), topic);

    }
}
