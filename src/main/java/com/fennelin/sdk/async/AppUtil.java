package com.fennelin.sdk.async;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * App info: the install id and the application's meta-data. init must run before the other calls.
 */
public class AppUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * An id made once per install and kept in the preferences under key, so every later call
     * returns the same one.
     */
    public static String getUid(String key) {
        SharedPreferences prefs = context.getSharedPreferences("fennelin_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).commit();
        }
        return uid;
    }

    /**
     * The value of the application's &lt;meta-data android:name=key&gt;, or null when it has none.
     */
    public static String getMetaValue(String key) {
        return DeviceUtil.getMetaValue(context, key);
    }
}
