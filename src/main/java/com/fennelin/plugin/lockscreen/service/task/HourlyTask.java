/*
 * Runs once an hour through the PeriodicTask timer. Each tick reads the stored image info and,
 * when it has a URL, passes that URL to the shared image downloader with an HourlyCallback bound
 * to this task.
 */
package com.fennelin.plugin.lockscreen.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.download.ImageDownloader;

/**
 * 小时更新类
 */
public class HourlyTask extends PeriodicTask {

    /**
     * 下载定时器
     */
    private final long intervalMs = 3600000l;

    public HourlyTask(Context context) {
        super(context);
    }

    @Override
    protected long getInterval() {
        // 3600000 ms = 60 × 60 × 1000, one hour.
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
        ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(context);
        // With no info or an empty URL, nothing is downloaded on this tick.
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.url)) {
            return;
        }

        ImageDownloader.getInstance().download(imageInfo.url, new HourlyCallback(this));
    }

}
