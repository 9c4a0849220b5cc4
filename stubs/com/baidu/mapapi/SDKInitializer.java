// Stand-in for the Baidu map SDK initialiser (com.baidu.mapapi.SDKInitializer), whose library can't
// be had here. It only keeps the application context it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
