/*
 * Broadcast receiver tied to one PeriodicTask. Each broadcast it receives is logged with the
 * receiver's class name and then runs that task's onTimer once.
 */
package com.fennelin.plugin.lockscreen.service.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelin.util.log.Logger;

/**
 * Cycle task receiver
 */
class TaskReceiver extends BroadcastReceiver {

    final PeriodicTask task;

    TaskReceiver(PeriodicTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(getClass().getName() + "................doTask");
        task.onTimer();
    }
}
