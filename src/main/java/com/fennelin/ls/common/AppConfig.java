/*
 * Holds the app-wide configuration map and the application Context, both set by init, and reads
 * typed values from that map. debug and tagId are taken from the map at init. Before init the map
 * is empty, so the getters return null or their default.
 */
package com.fennelin.ls.common;

import android.content.Context;

import com.fennelin.util.screen.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置：SApplication 启动时传入配置表和 Context
 */
public class AppConfig {
    private static final String LOCK_SCREEN_ACTION = "com.fennelin.ls.intent.action.LockScreenAct";

    private static Context context;
    private static Map<String, Object> config = new HashMap<String, Object>();

    public static boolean debug;
    public static String tagId;

    public static void init(Context ctx, Map<String, Object> map) {
        context = ctx.getApplicationContext();
        // The caller's map itself is kept, not copied, so later changes to it show through the
        // getters.
        config = map;
        // Only a value reading "true", in any letter case, turns debug on; a missing key gives
        // false.
        debug = Boolean.parseBoolean(getString("DEBUG"));
        tagId = getString("TAGID");
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(String key) {
        Object value = config.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 配置表里的数字多以字符串保存，这里统一解析
     */
    public static int getInt(String key, int def) {
        Object value = config.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Strings are trimmed first, so " 12 " gives 12; text that is not a number falls
                // back to def.
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                // 非数字时用默认值
            }
        }
        return def;
    }

    /** 以 int[] 保存的配置（如 HOME_KEY_TIP），没有时返回 null */
    public static int[] getIntArray(String key) {
        Object value = config.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    /** 主界面即锁屏界面 */
    public static String getMainActivityAction() {
        // The action string itself is the config key here, and both methods return the same entry.
        return getString(LOCK_SCREEN_ACTION);
    }

    public static String getLockScreenAction() {
        return getString(LOCK_SCREEN_ACTION);
    }

    /** Intent 附加数据的键 */
    public static class IntentKeys {
        public static final String URL = "url";
    }

    public static class IntentKey {
        public static final String WEB_URL = IntentKeys.URL;
    }

    /** 话题图片裁剪尺寸 */
    public static class CropSize {
        public static int width = 640;
        public static int height = 480;
    }

    public static class Screen {
        /** 列表中话题图片的高度：按屏幕宽度和裁剪比例 */
        public static int getImageHeight() {
            // Multiplying before dividing keeps integer precision: a screen 1080 wide gives 1080 *
            // 480 / 640 = 810.
            return ScreenUtil.screenWidth * CropSize.height / CropSize.width;
        }
    }
}
