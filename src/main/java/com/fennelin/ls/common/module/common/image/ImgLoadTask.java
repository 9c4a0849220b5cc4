/*
 * Loads images of one type from the shared ImgDao on whatever thread calls run, and reports
 * through a DataCallback on the main thread. All four notices go through one main-looper Handler,
 * so they arrive in order: start, then success or error, then end.
 */
package com.fennelin.ls.common.module.common.image;

import android.os.Handler;
import android.os.Looper;

import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.module.DataCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;

/**
 * Reads the images of one type (-1 = all) from the image store into an ImgResponse. Runs on any
 * thread; the callbacks arrive on the main thread.
 */
public class ImgLoadTask implements Runnable {

    private final DataCallback callback;
    private final int imgType;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImgLoadTask(DataCallback callback, int imgType) {
        this.callback = callback;
        this.imgType = imgType;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadStart();
            }
        });
        try {
            final ImgResponse response = new ImgResponse();
            // Runs on the calling thread; only the callbacks are moved to the main thread.
            response.imgs = ImageManager.getInstance().getImageDb().query(imgType);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadSuccess(response);
                }
            });
        } catch (final RuntimeException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A RuntimeException, such as a SQLite error, becomes a LoadError, and a null
                    // message turns into the text null.
                    callback.onLoadError(new LoadError(-1, String.valueOf(e.getMessage())));
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadEnd();
            }
        });
    }
}
