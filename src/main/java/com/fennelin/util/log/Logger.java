/*
 * Static logging gate: every write method checks the public debug flag, set by setDebug or
 * LogSetup. print logs at verbose level, d and debug at debug level, and info and log at info
 * level.
 */
package com.fennelin.util.log;

import android.util.Log;

/**
 * 日志：只在 debug 为 true 时输出到 android.util.Log，默认标签为 TAG
 */
public class Logger {
    public static final String TAG = "fennelin";

    public static boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void print(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Does not check debug, so it formats a trace even when logging is off.
     */
    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
