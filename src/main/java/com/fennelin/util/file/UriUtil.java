/*
 * Maps a Uri to a file path. File or scheme-less URIs give their path, and other non-content
 * schemes give null. Document URIs are looked up by id in the external images table, and other
 * content URIs are queried directly; queryData reads the DATA column of the first row.
 */
package com.fennelin.util.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转文件路径，解析不了时返回 null
 */
public class UriUtil {

    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 形如 image:123 的文档 id，按 _id 查媒体库
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Taking the last part also keeps a bare id with no colon usable as it is.
            String id = split[split.length - 1];
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return queryData(context, uri, null, null);
    }

    /**
     * Returns null when the query yields no cursor, has no rows or throws, for example when the
     * column is absent; the cursor is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
