package com.fennelin.ls.library.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fennelin.ps.lockscreen.util.ShareHelper;
import com.fennelin.ps.lockscreen.util.StorageUtil;

import java.io.File;

/**
 * 分享图片、保存图片到相册
 */
public class ShareUtil {

    /**
     * 要分享的内容：图片路径和文字，由 StorageUtil.getShareContent 生成
     */
    public static class ShareContent {
        public final String imgPath;
        public final String text;

        public ShareContent(String imgPath, String text) {
            this.imgPath = imgPath;
            this.text = text;
        }
    }

    public static void share(Activity activity, ShareContent content) {
        ShareHelper.showShareDialog(content.imgPath, content.text, null, activity);
    }

    /**
     * 保存大图到本地并且显示相关提示信息
     */
    public static void saveImage(Activity context, File file) {
        // Without an SD card nothing is copied.
        if (!StorageUtil.hasSdCard()) {
            Toast.makeText(context, "没有sd卡，暂时不能保存", Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy keeps the source file name inside the gallery directory.
        File saveFile = StorageUtil.getSaveFile(context, file.getName());
        boolean success = StorageUtil.copyFile(context, saveFile, file);
        notifyGallery(context, saveFile, success);
    }

    private static void notifyGallery(Activity context, File saveFile, boolean success) {
        if (success) {
            Uri absolutePath = Uri.fromFile(saveFile);
            // The scan broadcast makes the new copy visible to gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, absolutePath));
            Toast.makeText(context, "保存成功，请在相册中查看，保存路径" + saveFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
