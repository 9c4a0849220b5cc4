/*
 * Shows images through the Universal Image Loader singleton with settings that decode to RGB_565
 * and cache in memory. A static block builds the shared option sets once. The three-argument
 * display passes the url unchanged with the shared default set. The four-argument display builds a
 * set on each call with the caller's placeholder and turns the url into a file URI.
 */
package com.fennelin.plugin.lockscreen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennelin.plugin.lockscreen.R;

/**
 * 默认的ImageDisplayer
 */
public class DefaultImageDisplayer implements ImageLoader.ImageDisplayer {
    /**
     * Used by every call of the three-argument display: it shows default_icon while loading or for
     * an empty uri, shows download_fail on error, and caches both in memory and on disk.
     */
    private static DisplayImageOptions defaultOptions;
    /**
     * Same caching and decoding as defaultOptions, but it sets no loading, empty or failure image.
     */
    public static DisplayImageOptions fallbackOptions;
    static { // 使用RGB_565和可回收位图，限制内存占用
        // At two bytes per pixel, RGB_565 makes a 1080x1920 image about 4 MB instead of about 8 MB
        // at ARGB_8888. inPurgeable and inInputShareable let the system reclaim decoded pixel
        // memory on older platforms.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;


        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        fallbackOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public void display(String url, ImageView imageView,
                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, defaultOptions, listener);
    }

    /**
     * Builds the same decode settings as the static block, fresh for each per-call option set.
     */
    private static BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Override
    public void display(String url, ImageView imageView,
                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholderResId) {
        // Rebuilt on every call because placeholderResId varies. Unlike defaultOptions, it leaves out the
        // .cacheOnDisk(true) step.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(R.drawable.download_fail)
                .showImageOnLoading(placeholderResId)
                .cacheInMemory(true)
                .decodingOptions(createOptions())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Unlike the other overload, url goes through FILE.wrap first, so callers pass a file path
        // here.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(url), imageView, options,
                listener);
    }
}
