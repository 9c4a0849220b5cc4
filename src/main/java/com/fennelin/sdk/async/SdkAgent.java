/*
 * Static start-up hooks: setDebugMode sets the flag that DeviceUtil.log checks, prepare hands
 * AppUtil its context, and start launches ShareCleaner.
 */
package com.fennelin.sdk.async;

import android.content.Context;

/**
 * SDK start-up: setDebugMode, then prepare, then start.
 */
public class SdkAgent {

    static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void prepare(Context ctx) {
        AppUtil.init(ctx);
    }

    public static void start(Context ctx) {
        new ShareCleaner(ctx).start();
    }
}
