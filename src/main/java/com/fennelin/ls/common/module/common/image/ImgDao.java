/*
 * Wraps a single SQLite table of lock-screen images in a version-1 database file, lock_img.db.
 * Each row holds a file path, an image type and a download state, keyed by an auto-increment id.
 * insert, delete, the type setters and query all open the database through the same
 * SQLiteOpenHelper.
 */
package com.fennelin.ls.common.module.common.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock-screen image store: one row per image (file, lock type, download state).
 */
public class ImgDao {

    /**
     * Download state written for images whose file is complete; no other state value is defined
     * here.
     */
    public static final int DOWNLOAD_FINISHED = 1;

    private static final String TABLE = "img";

    private final SQLiteOpenHelper helper;

    public ImgDao(Context context) {
        helper = new SQLiteOpenHelper(context, "lock_img.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " file TEXT, img_type INTEGER, download_state INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the id of the new row.
     */
    public long insert(ImgResponse.OneImg img) {
        ContentValues values = new ContentValues();
        values.put("file", img.getSubField().file);
        values.put("img_type", img.imgType);
        values.put("download_state", img.getSubField().downloadState);
        // SQLiteDatabase.insert returns -1 when the row could not be written, so callers can get
        // -1 as the id.
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void delete(long id) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Type 0 marks an image as used on the lock screen, and cancelLockImg switches it to 1.
     */
    public void setLockImg(long id) {
        setType(id, 0);
    }

    public void cancelLockImg(long id) {
        setType(id, 1);
    }

    private void setType(long id, int imgType) {
        ContentValues values = new ContentValues();
        values.put("img_type", imgType);
        // An id with no row updates nothing and raises no error.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * The images of the given type in the order they were added; -1 gives all of them.
     */
    public List<ImgResponse.OneImg> query(int imgType) {
        List<ImgResponse.OneImg> imgs = new ArrayList<ImgResponse.OneImg>();
        // Ordering by the AUTOINCREMENT id gives insertion order, and -1 skips the type filter.
        Cursor cursor = imgType == -1
                ? helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id")
                : helper.getReadableDatabase().query(TABLE, null, "img_type = ?",
                        new String[] { String.valueOf(imgType) }, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ImgResponse.OneImg img = new ImgResponse.OneImg();
                img.imgType = cursor.getInt(cursor.getColumnIndex("img_type"));
                img.getSubField().id = cursor.getLong(cursor.getColumnIndex("id"));
                img.getSubField().file = cursor.getString(cursor.getColumnIndex("file"));
                img.getSubField().downloadState = cursor.getInt(cursor.getColumnIndex("download_state"));
                imgs.add(img);
            }
        } finally {
            // Closed in finally so a failure while reading rows does not leak the cursor.
            cursor.close();
        }
        return imgs;
    }
}
