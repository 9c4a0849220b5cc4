/*
 * Implements the app's image-display interface on top of Universal Image Loader, with a fixed set
 * of display options built once in a static initialiser. Remote URLs go through defaultOptions,
 * local files are wrapped into file URIs and shown with plainOptions, and the public option sets
 * are for other classes to pass straight to the library. Every set decodes to RGB_565, so images
 * take two bytes per pixel instead of four.
 */
package com.fennelin.ps.lockscreen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DefaultImageLoader implements ImageLoaderProvider.ImageLoader {

    /**
     * Uses the placeholder for loading and empty URIs and the failure drawable on error, and
     * caches in memory and on disk; both URL display methods use it.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions memoryCacheOptions;

    /**
     * Neither memory nor disk caching is enabled, so every display decodes the file again.
     */
    private static DisplayImageOptions plainOptions;
    private static DisplayImageOptions noLoadingImageOptions;

    /**
     * Public and non-final so callers can pass them to ImageLoader directly; reassigning one
     * changes it for every later user.
     */
    public static DisplayImageOptions roundedOptions;
    public static DisplayImageOptions roundedDiskOptions;

    /**
     * Both user-icon sets show default_user_icon for empty, failed and in-progress loads.
     */
    public static DisplayImageOptions userIconOptions;
    public static DisplayImageOptions roundedUserIconOptions;
    /**
     * Note images use their own loading and failure drawables.
     */
    public static DisplayImageOptions noteOptions;

    static {

        // This one decode-options object is shared by defaultOptions, memoryCacheOptions,
        // plainOptions, both user-icon sets and noteOptions, so mutating it later alters all of
        // them.
        BitmapFactory.Options defaultDecodeOpts = new BitmapFactory.Options();
        // RGB_565 drops the alpha channel and halves bitmap memory: a 1080x1920 image takes
        // 1080*1920*2 = 4,147,200 bytes instead of 8,294,400 with ARGB_8888.
        defaultDecodeOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // On older Android versions these two flags let decoded pixels be dropped under memory
        // pressure and decoded again from the kept input; later versions ignore them.
        defaultDecodeOpts.inPurgeable = true;
        defaultDecodeOpts.inInputShareable = true;

        // showImageForEmptyUri and showImageOnLoading both use default_icon, so an empty URL looks
        // the same as a load still in progress.
        defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(defaultDecodeOpts)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same as defaultOptions, but without the .cacheOnDisk(true) call.
        memoryCacheOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true)
                .decodingOptions(defaultDecodeOpts)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        plainOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .showImageOnLoading(R.drawable.default_icon)
                .decodingOptions(defaultDecodeOpts)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // Same values as defaultDecodeOpts, but a separate object shared by the noLoadingImage and rounded
        // sets.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Same drawables as defaultOptions, but without the showImageOnLoading call.
        noLoadingImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .cacheInMemory(true)
                .decodingOptions(options)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The 10 passed to RoundedBitmapDisplayer recurs in every rounded set; keep them in step when changing it.
        roundedOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory(true)
                .decodingOptions(options)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Differs from roundedOptions only by also caching on disk.
        roundedDiskOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.download_fail)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        userIconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .showImageOnLoading(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(defaultDecodeOpts)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The only rounded set that shows a loading drawable and uses defaultDecodeOpts.
        roundedUserIconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_user_icon)
                .showImageOnFail(R.drawable.default_user_icon)
                .showImageOnLoading(R.drawable.default_user_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(defaultDecodeOpts)
                .displayer(new RoundedBitmapDisplayer(10))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();



        noteOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_note_fail)
                .showImageOnFail(R.drawable.load_note_fail)
                .showImageOnLoading(R.drawable.loading_note)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(defaultDecodeOpts)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void displayWithListener(String url, ImageView imageView, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        // ImageLoader's singleton must already be initialised with a configuration, or
        // displayImage throws IllegalStateException; the listener gets the load callbacks.
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions, listener);
    }

    @Override
    public void display(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
    }

    @Override
    public void displayFileWithListener(String filePath, ImageView imageView, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(filePath), imageView, plainOptions, listener);
    }
}
