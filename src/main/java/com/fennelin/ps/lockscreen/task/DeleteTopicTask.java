/*
 * Each call starts a new TopicSubmitTask for topicId with the stored context and the given
 * callback, passing no string params.
 */
package com.fennelin.ps.lockscreen.task;

import android.content.Context;

import com.fennelin.ps.lockscreen.topic.TopicSubmitTask;

/**
 * 删除自己的话题
 */
public class DeleteTopicTask {
    private final Context context;

    public DeleteTopicTask(Context context) {
        this.context = context;
    }

    public void deleteTopic(TopicSubmitTask.TopicSubmitCallback callback, int topicId) {
        new TopicSubmitTask(context, callback, topicId).start(new String[0]);
    }
}
