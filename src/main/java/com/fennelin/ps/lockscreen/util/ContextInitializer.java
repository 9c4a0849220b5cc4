package com.fennelin.ps.lockscreen.util;

import android.content.Context;

/**
 * 应用初始化类
 */
public class ContextInitializer {

    /**
     * 目前不执行任何初始化操作
     *
     * @param applicationContext app context
     */
    public static void initialize(Context applicationContext) {
    }
}
