/*
 * Persists pending share records as Gson JSON in one preferences file, one entry per shareId.
 * getInstance builds a fresh wrapper over the application context on each call, so all instances
 * read the same data.
 */
package com.fennelin.sdk.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.sdk.share.ShareInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 还在等回调的分享记录，按 shareId 存在 SharedPreferences 里
 */
public class ShareStore {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private ShareStore(Context ctx) {
        prefs = ctx.getSharedPreferences("fennelin_sdk_share", Context.MODE_PRIVATE);
    }

    public static ShareStore getInstance(Context ctx) {
        return new ShareStore(ctx.getApplicationContext());
    }

    public void save(ShareInfo info) {
        // Saving the same shareId again overwrites the earlier record; commit writes before
        // returning.
        prefs.edit().putString(info.getShareId(), gson.toJson(info)).commit();
    }

    public List<ShareInfo> loadAll() {
        List<ShareInfo> list = new ArrayList<ShareInfo>();
        // The values come back in no fixed order.
        for (Object json : prefs.getAll().values()) {
            list.add(gson.fromJson((String) json, ShareInfo.class));
        }
        return list;
    }

    public void remove(String shareId) {
        prefs.edit().remove(shareId).commit();
    }
}
