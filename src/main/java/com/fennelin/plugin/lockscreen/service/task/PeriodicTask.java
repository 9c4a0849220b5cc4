/*
 * Abstract timer that each subclass turns into a repeating alarm. start registers a TaskReceiver
 * for an action derived from the subclass and schedules a broadcast of it every getInterval()
 * milliseconds; stop cancels the alarm and unregisters. A non-null receiver marks the task as
 * running, so a repeated start or stop does nothing.
 */
package com.fennelin.plugin.lockscreen.service.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 周期任务：start 后由闹钟每隔 getInterval() 毫秒广播一次，TaskReceiver 收到后调用 onTimer
 */
public abstract class PeriodicTask {

    protected final Context context;
    private final String action;
    private TaskReceiver receiver;
    private PendingIntent alarmIntent;

    public PeriodicTask(Context context) {
        this.context = context;
        // Package name plus simple class name, so subclasses with different simple names get
        // separate actions and alarms.
        this.action = context.getPackageName() + ".task." + getClass().getSimpleName();
    }

    protected abstract long getInterval();

    protected abstract void onTimer();

    /**
     * 注册接收者并设置重复闹钟，第一次在一个周期后
     */
    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new TaskReceiver(this);
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33, a dynamic receiver must declare whether other apps may reach it; this
            // one is not exported.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Intent intent = new Intent(action);
        // Restricting the intent to this package delivers it only to the app's own receiver.
        intent.setPackage(context.getPackageName());
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; the first firing comes one interval from now.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getInterval(), getInterval(),
                alarmIntent);
    }

    public void stop() {
        if (receiver == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
