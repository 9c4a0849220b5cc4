/*
 * Turns Logger output on exactly when the installed package carries FLAG_DEBUGGABLE; until init
 * runs, Logger.debug stays false.
 */
package com.fennelin.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 启动时最先调用：可调试的安装包默认打开日志
 */
public class LogSetup {
    public static void init(Context context) {
        Logger.setDebug((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
