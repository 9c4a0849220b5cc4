/*
 * Formats a time as HH:mm when its day of year matches today's, and as MM-dd otherwise.
 */
package com.fennelin.ps.lockscreen.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 列表中的时间显示：当天显示时分，否则显示日期
 */
public class TimeFormats {
    /**
     * Both formats are shared statics and SimpleDateFormat is not thread-safe, so format belongs
     * on one thread.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final DateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

    public static String format(long time) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) ? timeFormat.format(time)
                : dateFormat.format(time);
    }
}
