/*
 * Long-running service that drives the lock screen's periodic work. onCreate starts the hourly and
 * thirty-minute tasks, schedules a repeating wake-up alarm that starts this service again, and
 * creates a partial wake lock. Each onStartCommand holds that lock while it starts KeyguardService
 * if the lock screen is enabled. onDestroy stops both tasks and cancels the alarm.
 */
package com.fennelin.plugin.lockscreen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.plugin.lockscreen.service.task.HourlyTask;
import com.fennelin.plugin.lockscreen.service.task.ThirtyMinuteTask;
import com.fennelin.util.log.Logger;

import java.util.Calendar;

/**
 * 主服务类
 */
public class CoreService extends Service {

	private AlarmManager alarmManager;
	private HourlyTask hourlyTask;
	private ThirtyMinuteTask thirtyMinuteTask;
	private PendingIntent alarmIntent;
	private String name = getClass().getName();
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * True until the first start that reaches KeyguardService; every later start passes false, so
	 * the image check is requested once per service instance.
	 */
	private boolean checkUpdateImgs = true;

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		hourlyTask = new HourlyTask(context);
		thirtyMinuteTask = new ThirtyMinuteTask(context);
		hourlyTask.start();
		thirtyMinuteTask.start();

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		scheduleAlarm();

		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
		// Not reference counted, so a single release frees the lock however many times acquire
		// ran.
		wakeLock.setReferenceCounted(false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger.debug("CoreService................onStartCommand");
		acquireWakeLock();
		
		boolean openLock = PrefsUtil.getBoolean("OPEN_LOCK_SCREEN", true);

		if (openLock) {
			Intent lockintent = new Intent(this, KeyguardService.class);
			lockintent.putExtra("IS_CHECK_UPDATE_IMGS", checkUpdateImgs);
			startService(lockintent);
			checkUpdateImgs = false;
		}

	

		// 关闭唤醒设施
		releaseWakeLock();
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public void scheduleAlarm() {
		Intent intent = new Intent(this, CoreService.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
		// alarmIntent always holds the live one that cancelAlarm needs.
		alarmIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP fires on wall-clock time and wakes the device even while it sleeps.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 30);
		// 约35秒后首次唤醒本服务，之后每30分钟重复一次
		alarmManager
				.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis() + 5000L,
						1800000L, alarmIntent);
	}

	public void cancelAlarm() {
		if (alarmManager != null && alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
	}

	public void acquireWakeLock() {
		// Relies on onCreate having created wakeLock; it is only called from onStartCommand, which
		// runs after onCreate.
		this.wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (this.wakeLock != null && this.wakeLock.isHeld())
			this.wakeLock.release();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hourlyTask.stop();
		thirtyMinuteTask.stop();
		// Any exception from cancelling is swallowed so teardown still completes.
		try{
		cancelAlarm();
		}catch(Exception e){}
	}
}
