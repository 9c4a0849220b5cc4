/*
 * Checks an AsyncTask's state: a null task counts as inactive, while pending and running tasks
 * count as active.
 */
package com.fennelin.ps.lockscreen.util;

import android.os.AsyncTask;

/**
 * Local task util. 任务相关的工具类
 */
public class TaskUtil {

    //任务是否存在且尚未结束
    public static boolean isTaskActive(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }
}
