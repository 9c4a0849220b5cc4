package com.fennelin.plugin.lockscreen.image;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.c.d;

import java.io.File;

/**
 * Static holder for one shared image displayer and a lazily built file cache.
 */
public class ImageLoader {

    public interface ImageDisplayer {
        /** 会默认设置一些与缓存有关的选项 */
        public void display(String url, ImageView imageView,
                com.a.a.b.a.c listener);

        public void display(String url, ImageView imageView,
                com.a.a.b.a.c listener, int aniResId);
    }

    /**
     * Every caller shares this one instance, and getDisplayer always returns it.
     */
    private static ImageDisplayer displayer = new DefaultImageDisplayer();

    public static ImageDisplayer getDisplayer() {
        return displayer;
    }

    private static com.a.a.a.a.a_2 cachedImageLoader;

    /**
     * The cache is built on the first call only, so later calls reuse it whatever context they
     * pass.
     */
    public static File getCachedFile(String url, Context context) {
        if (cachedImageLoader == null) {
            com.a.a.a.a.b.c cc = new com.a.a.a.a.b.c();
            cachedImageLoader = new FileCache(d.a(context), cc);
        }
        return cachedImageLoader.a(url);
    }

}
