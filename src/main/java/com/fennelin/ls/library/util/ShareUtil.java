/*
 * Static helpers that hand image sharing to ShareHelper and saving to BaseViewImg. ShareContent
 * carries the image path and text from StorageUtil to the share dialog.
 */
package com.fennelin.ls.library.util;

import android.app.Activity;

import com.fennelin.ps.img.manager.ui.atlas.activity.BaseViewImg;
import com.fennelin.ps.lockscreen.util.ShareHelper;

import java.io.File;

/**
 * 分享图片、保存图片到相册
 */
public class ShareUtil {

    /**
     * 要分享的内容：图片路径和文字，由 StorageUtil.getShareContent 生成
     */
    public static class ShareContent {
        /**
         * Both fields are final and go straight to the share dialog unchanged.
         */
        public final String imgPath;
        public final String text;

        public ShareContent(String imgPath, String text) {
            this.imgPath = imgPath;
            this.text = text;
        }
    }

    public static void share(Activity activity, ShareContent content) {
        // The third dialog argument is always passed as null.
        ShareHelper.showShareDialog(content.imgPath, content.text, null, activity);
    }

    /**
     * 保存大图到本地并且显示相关提示信息
     */
    public static void saveImage(Activity context, File file) {
        // Only delegates; any prompt the user sees comes from BaseViewImg.saveToGallery.
        BaseViewImg.saveToGallery(file, context);
    }
}
