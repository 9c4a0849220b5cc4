/*
 * Downloads an image address once into the lock-screen image directory and records the file as a
 * finished row in the image store. download runs an AsyncTask: onStart on the main thread, then
 * the network copy and database insert in the background, then onSuccess or onFailure followed by
 * onFinish. The file name comes from the address's hash, so an existing file skips the download
 * and onSuccess receives null instead of a new image.
 */
package com.fennelin.ls.common.module.common.download;

import android.os.AsyncTask;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.image.ImgDao;
import com.fennelin.ps.lockscreen.util.HttpUtil;
import com.fennelin.ps.lockscreen.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片下载：把地址对应的图片存入锁屏图片目录并记入图片库
 */
public class ImageDownloader {
    private static ImageDownloader instance;

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /**
     * 下载成功时 onSuccess 得到新的 OneImg；已下载过的地址得到 null；失败时 onFailure
     */
    public void download(final String url, final RequestCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            ImgResponse.OneImg img;

            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                File dir = StorageUtil.getImgDir(AppConfig.getContext());
                // Example: an address whose hashCode is -1 maps to url_ffffffff, since toHexString
                // prints the unsigned value.
                File target = new File(dir, "url_" + Integer.toHexString(url.hashCode()));
                if (target.exists()) {
                    // img stays null here, which is how callers tell an already downloaded
                    // address.
                    return true;
                }
                try {
                    InputStream in = HttpUtil.openStream(url);
                    // A null stream from HttpUtil counts as failure before any file is created.
                    if (in == null) {
                        return false;
                    }
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    // Removes the partial file so the exists check above does not treat it as
                    // downloaded next time.
                    target.delete();
                    return false;
                }
                img = new ImgResponse.OneImg();
                ImgResponse.SubField subField = img.getSubField();
                subField.file = target.getAbsolutePath();
                subField.downloadState = ImgDao.DOWNLOAD_FINISHED;
                // Stores the new row id in the image so callers can later update or delete that
                // row.
                subField.id = ImageManager.getInstance().getImageDb().insert(img);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    callback.onSuccess(img);
                } else {
                    callback.onFailure(new DataChangeListener(new LoadError(-1, "download failed")));
                }
                callback.onFinish();
            }
        }.execute();
    }
}
