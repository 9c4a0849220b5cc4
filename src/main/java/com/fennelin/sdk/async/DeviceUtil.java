package com.fennelin.sdk.async;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Device and app info, and the SDK's log output (log only in debug mode, errors always).
 */
public class DeviceUtil {

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The meta-data APPKEY of the application, "" when absent. */
    public static String getAppKey(Context ctx) {
        String key = getMetaValue(ctx, "APPKEY");
        return key == null ? "" : key;
    }

    /** The meta-data CPID of the application, "" when absent. */
    public static String getCpId(Context ctx) {
        String id = getMetaValue(ctx, "CPID");
        return id == null ? "" : id;
    }

    /** The ANDROID_ID of the device; null when the device gives none. */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void log(String tag, String msg) {
        if (SdkAgent.debug) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    static String getMetaValue(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
