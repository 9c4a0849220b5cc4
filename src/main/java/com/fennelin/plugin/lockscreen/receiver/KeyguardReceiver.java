/*
 * Reacts to system broadcasts when the OPEN_LOCK_SCREEN preference is on (default true). With no
 * call in progress, screen off opens the lock-screen activity and posts message 16, and screen on
 * posts message 15. In every enabled case it then starts KeyguardService. Exceptions are caught
 * and printed rather than thrown out of onReceive.
 */
package com.fennelin.plugin.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.plugin.lockscreen.service.KeyguardService;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 锁屏广播接受者
 */
public class KeyguardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String action = intent.getAction();
            boolean openLock = PrefsUtil.getBoolean("OPEN_LOCK_SCREEN", true);
            // Boot only adds a log line here; after it, a boot broadcast takes the same path as
            // any other action.
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                Log.i("lockScreenReceive", "boot, isLockScreenOpen " + openLock);
            }
            if (openLock) {
                boolean isPhoneIDLE = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getCallState() == TelephonyManager.CALL_STATE_IDLE;
                // While the phone is ringing or off-hook, both screen branches are skipped, but
                // KeyguardService is still started below.
                if (isPhoneIDLE) {
                    if (action
                            .equals(Intent.ACTION_SCREEN_OFF)) {
                        Intent lockIntent = new Intent(
                                AppConfig.getLockScreenAction());
                        // NEW_TASK is needed because a receiver's context is not an activity.
                        // CLEAR_TOP clears activities above an existing lock-screen instance
                        // instead of stacking another.
                        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(lockIntent);
                        MessageBus.getInstance().post(
                                new Message2(
                                        16, null));
                    } else if (action
                            .equals(Intent.ACTION_SCREEN_ON)) {
                        MessageBus.getInstance().post(
                                new Message2(
                                        15,
                                        null));
                    }
                }
                // Started for every action once the lock screen is enabled, including boot and
                // during calls.
                Intent keyguardIntent = new Intent();
                keyguardIntent.setClass(context, KeyguardService.class);
                context.startService(keyguardIntent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
