/*
 * Uploads and deletes stored share records older than ShareCleaner.TIMEOUT_MS. run loads all
 * ShareInfo records from ShareStore, marks each expired one with a status, starts its upload on a
 * new thread, and removes it from the store without waiting for the upload.
 */
package com.fennelin.sdk.async;

import android.content.Context;

import com.fennelin.sdk.share.ShareInfo;
import com.fennelin.sdk.core.store.ShareStore;

import java.util.List;

/**
 * 清理过期(缓存内未清空的记录)数据
 *
 */
class ExpiredShareCleaner implements Runnable {

    private final Context context;
    final ShareCleaner owner;

    ExpiredShareCleaner(ShareCleaner owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        List<ShareInfo> entities = ShareStore.getInstance(context).loadAll();
        if (entities == null) return;

        for (ShareInfo entity : entities) {
            // time must hold epoch milliseconds as a decimal string; an empty or non-numeric value
            // throws NumberFormatException and ends the run.
            long past = System.currentTimeMillis() - Long.valueOf(entity.getTime());
            if (past > ShareCleaner.TIMEOUT_MS) {
                entity.setStatus("未回调");
                ShareInfo.upload(entity, context);
                ShareStore.getInstance(context).remove(entity.getShareId());
            }
        }
    }
}
