/*
 * Finds or creates files and directories for pictures, crops, camera shots and saved images, and
 * copies streams into files. Most methods use app-specific external storage when it is mounted and
 * fall back to internal app storage. getImgDir uses internal storage only, and getSaveFile uses
 * the public Pictures directory. createFile is the common builder behind createCutFile and
 * getSdCardFile. copyFile and copy(File, File) both rely on copy(InputStream, File), which moves
 * the bytes and closes both streams.
 */
package com.fennelin.ps.lockscreen.util;

import android.content.Context;
import android.os.Environment;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.library.util.ShareUtil;
import com.fennelin.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalFilesDir can return null even when storage is mounted, which is why the
            // next check falls back to internal storage.
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            // A failed mkdirs is only logged, and the File is returned anyway.
            if (!dir.mkdirs()) {
                Logger.log("Unable to create external cache directory");
            }
        }
        return dir;
    }

    private static int maxSize = 1024 * 1024;

    public static boolean hasSdCard() {
        return isExternalStorageMounted();
    }

    /**
     * 锁屏图片的私有目录，不存在时创建
     */
    public static File getImgDir(Context context) {
        File dir = new File(context.getFilesDir(), "img");
        // The result of mkdirs is ignored; the File is returned whether or not the directory could
        // be created.
        dir.mkdirs();
        return dir;
    }

    /**
     * 复制文件：参数顺序为 源, 目标
     */
    public static void copy(File src, File dst) throws IOException {
        // The FileInputStream opened here is closed by the stream overload. If src cannot be
        // opened, nothing is left open.
        copy(new FileInputStream(src), dst);
    }

    /**
     * 把流写入文件，写完关闭流
     */
    public static void copy(InputStream in, File dst) throws IOException {
        try {
            // If dst cannot be opened, the outer finally still closes in.
            OutputStream out = new FileOutputStream(dst);
            try {
                // Data is copied in 8 KB chunks until read returns -1.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                // out is closed before in, and both are closed even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 复制文件：参数顺序为 目标, 源；返回是否成功
     */
    public static boolean copyFile(Context context, File dst, File src) {
        try {
            // copy takes its arguments as src, dst, the reverse of this method's order. Any
            // IOException is printed and reported as false.
            copy(src, dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 在（外部或内部）存储的 dirName 目录下创建名为 name 的文件，已存在则沿用
     */
    public static File createFile(Context context, String name, String dirName) {
        File base = null;
        if (isExternalStorageMounted()) {
            // Uses the root of the app's external files directory, and internal files when that is
            // unavailable.
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            // createNewFile returns false for a file that already exists, so that file is reused.
            // An IOException is only printed, and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 裁剪输出文件，外部存储不可用时返回 null
     */
    public static File createCutFile(Context context) {
        // Unlike createFile, this method has no internal fallback: it returns null when storage is
        // not mounted.
        if (!isExternalStorageMounted()) {
            return null;
        }
        // The name takes the form "cut_" plus the current milliseconds plus ".jpg", inside the
        // "cut" directory, so names differ per millisecond.
        return createFile(context, "cut_" + System.currentTimeMillis() + ".jpg", "cut");
    }

    /**
     * 相册目录下的文件（公共图片目录/应用名）
     */
    public static File getSaveFile(Context context, String fileName) {
        // Builds Pictures/<package name> in public storage without checking whether storage is
        // mounted.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * 拍照输出文件，没有 SD 卡时返回 null
     */
    public static File getSdCardFile(Context context, String name) {
        if (!hasSdCard()) {
            return null;
        }
        // For example, the name "photo" becomes "camera/photo.jpg".
        return createFile(context, name + ".jpg", "camera");
    }

    /**
     * 分享一张图片的内容：图片路径和配置里的分享文字 SHARE_CONTENT
     */
    public static ShareUtil.ShareContent getShareContent(Context context, String imgPath) {
        // The share text comes from the AppConfig key "SHARE_CONTENT".
        return new ShareUtil.ShareContent(imgPath, AppConfig.getString("SHARE_CONTENT"));
    }
}
