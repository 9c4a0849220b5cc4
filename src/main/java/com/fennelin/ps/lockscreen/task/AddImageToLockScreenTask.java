/*
 * Gets a topic's full image as a local file on a background thread, then on the main thread opens
 * CutImgAct with that file, the imageId and the topicId, or shows a failure toast. The image is
 * downloaded into the app's disk image cache only when the cache has no existing file for
 * imageUrl. The Integer params passed to execute are ignored.
 */
package com.fennelin.ps.lockscreen.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.CutImgAct;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.util.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.InputStream;

/**
 * 把话题原图设为锁屏：先从图片缓存取，没有就下载到缓存，再交给 CutImgAct 裁剪
 */
public class AddImageToLockScreenTask extends AsyncTask<Integer, Void, File> {
    private final Activity activity;
    private final String imageUrl;
    private final int topicId;
    private final String imageId;

    public AddImageToLockScreenTask(Activity activity, String imageUrl, int topicId, String imageId) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.topicId = topicId;
        this.imageId = imageId;
    }

    @Override
    protected File doInBackground(Integer... params) {
        DiskCache cache = SApplication.getInstance().imageCache;
        File file = cache.get(imageUrl);
        try {
            if (file == null || !file.exists()) {
                // The stream is closed in finally even if saving fails. The file is then read back
                // from the cache, so the cache decides where it is stored.
                InputStream in = new BaseImageDownloader(activity).getStream(imageUrl, null);
                try {
                    cache.save(imageUrl, in, null);
                } finally {
                    in.close();
                }
                file = cache.get(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null && file.exists()) {
            CutImgAct.start(activity, Uri.fromFile(file), 1, imageId, topicId);
        } else {
            ToastUtil.showToast("图片加载失败", activity);
        }
    }
}
