/*
 * Keeps the context and, on start, passes an ExpiredShareCleaner built from itself and that
 * context to TaskRunner.execute; TIMEOUT_MS works out to 1,800,000 ms.
 */
package com.fennelin.sdk.async;

import android.content.Context;

/**
 * 启动时在后台上报并清理等回调超时的分享记录
 */
class ShareCleaner {

    /** 分享记录等回调的最长时间 */
    static final long TIMEOUT_MS = 30 * 60 * 1000L;

    private final Context context;

    ShareCleaner(Context ctx) {
        this.context = ctx;
    }

    void start() {
        TaskRunner.execute(new ExpiredShareCleaner(this, context));
    }
}
