/*
 * Hands out one shared image-display object through getLoader, created as a DefaultImageLoader
 * when the class is first loaded.
 */
package com.fennelin.ps.lockscreen.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderProvider {

    public interface ImageLoader {
        void displayWithListener(String url, ImageView imageView, ImageLoadingListener listener);

        void display(String url, ImageView imageView);

        void displayFileWithListener(String filePath, ImageView imageView, ImageLoadingListener listener);
    }

    /**
     * Static and never reassigned in this class, so every caller gets the same instance.
     */
    private static ImageLoader loader = new DefaultImageLoader();

    public static ImageLoader getLoader() {
        return loader;
    }

}
