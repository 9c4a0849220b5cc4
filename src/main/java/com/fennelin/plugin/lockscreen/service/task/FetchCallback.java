/*
 * Retry callback that shares a ThirtyMinuteTask's counter: success resets it to 0, each failure
 * calls fetchData again, and the third failure in a row stops retrying and resets the counter.
 */
package com.fennelin.plugin.lockscreen.service.task;

import com.fennelin.ls.common.module.RequestCallback;

/**
 * 公共数据刷新的回调：失败时最多再试两次
 */
class FetchCallback extends RequestCallback {
    final ThirtyMinuteTask task;

    FetchCallback(ThirtyMinuteTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object data) {
        task.counter = 0;
    }

    @Override
    public void onFailure() {
        if (++task.counter < 3) {
            task.fetchData();
        } else {
            task.counter = 0;
        }
    }
}
