/*
 * Runs every thirty minutes through the PeriodicTask timer, and each tick asks the shared data
 * manager to fetch, with a FetchCallback bound to this task.
 */
package com.fennelin.plugin.lockscreen.service.task;

import android.content.Context;

import com.fennelin.ls.common.module.common.data.CommonDataManager;

public class ThirtyMinuteTask extends PeriodicTask {

    /**
     * 下载定时器
     */
    private final long intervalMs = 1800000l;

    public ThirtyMinuteTask(Context context) {
        super(context);
    }

    @Override
    protected long getInterval() {
        // 1800000 ms = 30 × 60 × 1000, half an hour.
        return intervalMs;
    }

    @Override
    protected void onTimer() {
        fetchData();
    }

    int counter;

    /**
     * 抓取数据
     */
    final void fetchData() {
        CommonDataManager.getInstance().fetch(new FetchCallback(this));
    }

}
