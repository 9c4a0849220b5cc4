/*
 * Each getter reads the current display metrics, so a rotation between calls changes the result;
 * the static fields stay 0 until their getter has run once.
 */
package com.fennelin.util.screen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）。getScreenWidth/getScreenHeight 同时把结果存入静态字段
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        return screenHeight;
    }
}
