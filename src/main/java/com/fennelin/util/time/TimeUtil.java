/*
 * Builds a new formatter on each call: with no context from AppConfig it defaults to 24-hour,
 * giving 14:05, while 12-hour gives 2:05 PM in an English locale.
 */
package com.fennelin.util.time;

import android.content.Context;

import com.fennelin.ls.common.AppConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 锁屏时钟的时间格式，跟随系统 12/24 小时设置
 */
public class TimeUtil {
    public static DateFormat getTimeFormat() {
        Context context = AppConfig.getContext();
        boolean is24 = context == null || android.text.format.DateFormat.is24HourFormat(context);
        return new SimpleDateFormat(is24 ? "HH:mm" : "h:mm a");
    }
}
