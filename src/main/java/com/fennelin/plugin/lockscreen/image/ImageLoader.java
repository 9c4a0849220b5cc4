/*
 * Static entry point for image work: it hands out one shared ImageDisplayer and finds files the
 * image library has cached on disk. getCachedFile builds its disk cache on the first call, using
 * the app cache directory from the given context and MD5-based file names.
 */
package com.fennelin.plugin.lockscreen.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoader {

    public interface ImageDisplayer {
        /** 会默认设置一些与缓存有关的选项 */
        public void display(String url, ImageView imageView,
                com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener);

        public void display(String url, ImageView imageView,
                com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholderResId);
    }

    private static ImageDisplayer displayer = new DefaultImageDisplayer();

    public static ImageDisplayer getDisplayer() {
        return displayer;
    }

    /**
     * Created on the first getCachedFile call; later calls ignore their context argument and reuse
     * this instance.
     */
    private static com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;

    public static File getCachedFile(String url, Context context) {
        if (diskCache == null) {
            // Each file name is the MD5 hash of its url, so get looks for the file named after the
            // hash of the given url.
            com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
            diskCache = new FileCache(StorageUtils.getCacheDirectory(context), fileNameGenerator);
        }
        return diskCache.get(url);
    }

}
