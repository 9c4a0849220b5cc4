package com.fennelin.ps.lockscreen.util;

import android.content.Context;
import android.os.Environment;

import com.thirdparty.lib.util.LogUtil;

import java.io.File;

/**
 * 程序外存储空间工具类
 */
public final class StorageUtil {

    /**
     * 判断SD Card是否挂载正常
     *
     * @return 1. true 正常挂载 2. false 没有找到sdCard或未挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取用于存放图片的文件夹
     */
    public static File getPicturesDir(Context context) {
        File dir = null;
        // App-specific external Pictures is used when storage is mounted. getExternalFilesDir can
        // still return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // The fallback is Pictures under the internal files directory.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            // A failed mkdirs is only logged, so the returned directory may not exist.
            if (!dir.mkdirs()) {
                LogUtil.log("Unable to create external cache directory");
            }
        }
        return dir;
    }

    private static int maxSize = 1024 * 1024;
}
