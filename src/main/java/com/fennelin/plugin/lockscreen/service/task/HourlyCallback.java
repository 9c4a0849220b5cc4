/*
 * Callback for an HourlyTask download. Success resets the task's counter and posts non-null data
 * as message 1; failures retry through fetchData.
 */
package com.fennelin.plugin.lockscreen.service.task;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 每小时图片下载的回调：新图片交给锁屏（消息 1），失败时最多再试两次
 */
class HourlyCallback extends RequestCallback {
    final HourlyTask task;

    HourlyCallback(HourlyTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object data) {
        task.counter = 0;
        if (data != null) {
            MessageBus.getInstance().post(new Message2(1, data));
        }
    }

    @Override
    public void onFailure() {
        // The counter is pre-incremented: 1 and 2 each retry, and 3 stops and resets, so at most
        // three attempts run.
        if (++task.counter < 3) {
            task.fetchData();
        } else {
            task.counter = 0;
        }
    }
}
