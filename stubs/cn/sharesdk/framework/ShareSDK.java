// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), whose library can't be had
// here. It keeps the app key and the developer info of each platform that the app hands it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private static Context context;
    private static String appKey;
    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();

    public static void initSDK(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        devInfos.put(platform, new HashMap<String, Object>(info));
    }
}
