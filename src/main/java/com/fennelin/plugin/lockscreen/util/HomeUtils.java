/*
 * Helpers for the device's home apps, all built on queries for ACTION_MAIN with CATEGORY_HOME.
 * getHomeState compares the default home package with this app's package. getLauncherApps lists
 * the other home activities as AppInfo records. openAppSettings opens the system details page of
 * the current default home, and launchApp starts a chosen home activity. launchApp uses the static
 * lastClickTime across calls to drop calls that come within 100 ms of the last accepted one.
 */
package com.fennelin.plugin.lockscreen.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.fennelin.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 手机默认首页状态及App信息获取工具集合
 */
public final class HomeUtils {

    /**
     * 上次点击时间
     * */
    private static long lastClickTime;

    /**
     * 判断默认首页的设置状态
     */
    public static HomeState getHomeState(Context context) {
        String ownPackage = context.getPackageName();
        String defaultHome = getHomePackage(context);

        // With no default home chosen, the resolver chooser is returned, and its package is
        // "android", so that value means NO_DEFAULT.
        if (defaultHome.equals("android"))
            return HomeState.NO_DEFAULT;
        // Example: if this app is the default home the result is LOCKED; any other launcher
        // package gives UNLOCKED.
        if (ownPackage.equals(defaultHome))
            return HomeState.LOCKED;
        else
            return HomeState.UNLOCKED;
    }

    /**
     * 手机安装App信息获取描述类
     */
    public static final class AppInfo {

        /**
         * Set once in the constructor and never changed; getLauncherApps fills icon and label from
         * the package manager.
         */
        private Drawable icon;
        private String label;
        private String packageName;
        private String activityName;

        public AppInfo(Drawable icon, String label, String packageName,
                       String activityName) {
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
            this.activityName = activityName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivityName() {
            return activityName;
        }

    }

    public static enum HomeState {

        /**
         * 首页设置为本应用
         */
        LOCKED,

        /**
         * 首页设置为其他应用
         */
        UNLOCKED,

        /**
         * 未设置首页
         */
        NO_DEFAULT
    }

    /**
     * 获得可作为首页的App信息列表，不含锁屏应用自身
     *
     * @param context Activity|Service|Application
     * @return AppInfo List
     */
    public static List<AppInfo> getLauncherApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // Matches the app's own package family: com.fennelin.ps.lockscreen plus at most one digit.
        // For example, lockscreen2 matches but lockscreen12 does not. matches() already requires a
        // full match.
        String currentPackage = "^com\\.fennelin\\.ps\\.lockscreen\\d?";
        Pattern ownPackagePattern = Pattern.compile(currentPackage);
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_HOME);

        // Flags 0 lists every activity that handles the home intent, not only the default one.
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(main, 0);
        List<AppInfo> launcherApps = new ArrayList<AppInfo>();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            // Trimming keeps surrounding whitespace from defeating the full-string regex match
            // below.
            String activityPackageName = resolveInfo.activityInfo.packageName
                    .trim();
            if (ownPackagePattern.matcher(activityPackageName).matches()) {
                continue;
            }
            String activityName = resolveInfo.activityInfo.name;
            Drawable icon = resolveInfo.loadIcon(pm);
            // loadLabel returns a CharSequence, so toString gives the plain label text.
            String label = resolveInfo.loadLabel(pm).toString();
            launcherApps.add(new AppInfo(icon, label, activityPackageName,
                    activityName));
        }
        return launcherApps;
    }

    /**
     * 获得手机默认桌面的包名
     *
     * @param context Activity|Service|Application
     * @return defaultHome package name
     */
    private static String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY returns the chosen default home, or the chooser when none is set;
        // both getHomeState and openAppSettings use this package.
        ResolveInfo defaultHome = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return defaultHome.activityInfo.packageName;
    }

    /**
     * 跳转手机默认Launcher应用设置
     *
     * @param context Activity|Service|Application
     */
    public static void openAppSettings(Context context) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The page shown is for the current default home package, not for this app; NEW_TASK lets
        // a non-activity context start it.
        intent.setData(Uri.fromParts("package", getHomePackage(context), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动由包名和activity定义的App
     *
     * @param context     Activity|Service|Application
     * @param packageName Apk包名
     * @param activity    Apk的起始activity的name
     */
    public static void launchApp(final Context context,
                                 final String packageName,
                                 final String activity) {

        // Example: two calls 50 ms apart, so the second finds lastClickTime + 100 greater than now
        // and only logs; a call 150 ms after the first is accepted and resets lastClickTime.
        if (lastClickTime + 100L > System.currentTimeMillis()) {
            Logger.info("\u975e\u4eba\u4e3a\u8fde\u7eed\u70b9\u51fb");
        } else {
            Logger.info("\u6b63\u5e38\u70b9\u51fb");
            // Updated before the empty-name check, so a call with an empty target still starts a
            // new 100 ms window.
            lastClickTime = System.currentTimeMillis();

            // An empty package or activity name leaves the call with no effect beyond the time
            // update.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activity)) {
                Intent frontIntent = new Intent();
                frontIntent.setComponent(new ComponentName(packageName, activity));
                frontIntent.addCategory("");
                frontIntent.setAction("");
                frontIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                frontIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);


                // Targets the same component as frontIntent, but as a home intent with MAIN action
                // and HOME category.
                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setComponent(new ComponentName(packageName, activity));
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Index 0 is the foreground task and index 1 the one just below it; with fewer
                // than two entries, frontIntent is skipped.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                        .getRunningTasks(2);
                // When the target's task sits directly under the top one, frontIntent brings it
                // forward first.
                if (runningTaskInfos.size() == 2) {
                    if (packageName
                            .equals(runningTaskInfos.get(1).topActivity
                                    .getPackageName())) {
                        context.startActivity(frontIntent);
                    }
                }

                // Sent on every accepted call, whether or not frontIntent was sent.
                context.startActivity(homeIntent);

            }

        }
    }
}
