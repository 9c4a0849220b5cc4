package com.fennelin.plugin.lockscreen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.fennelin.plugin.lockscreen.R;

/**
 * 默认的ImageDisplayer
 */
public class DefaultImageDisplayer implements ImageLoader.ImageDisplayer {
    private static c_2 defaultOptions;
    public static c_2 fallbackOptions;
    static { // 使用RGB_565和可回收位图，限制内存占用
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;


        defaultOptions = new c_2.a_2()
                .b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(R.drawable.default_icon)
                .a(true)
                .b(true)
                .a(options)
                .a(Bitmap.Config.RGB_565).a();
        // Has the same flags and decode options as defaultOptions but sets no drawables. It is
        // public and non-final, so other classes can read or replace it.
        fallbackOptions = new c_2.a_2()
                .a(true)
                .b(true)
                .a(options).a(Bitmap.Config.RGB_565).a();

    }

    @Override
    public void display(String url, ImageView imageView,
                        com.a.a.b.a.c listener) {
        // Uses the shared defaultOptions and passes url through unchanged.
        d_2.a().a(url, imageView, defaultOptions, listener);
    }

    /**
     * Returns a fresh instance on each call, with the same settings as the static block.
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
                        com.a.a.b.a.c listener, int aniResId) {
        // Rebuilt on every call because aniResId varies. Unlike defaultOptions, it leaves out the
        // .b(true) step.
        c_2 options = new c_2.a_2()
                .b(aniResId)
                .c(R.drawable.download_fail)
                .a(aniResId)
                .a(true)
                .a(createOptions())
                .a(Bitmap.Config.RGB_565).a();
        // Unlike the other overload, url goes through FILE.b first, so callers pass a file path
        // here.
        d_2.a().a(com.a.a.b.d.b_2.a_2.FILE.b(url), imageView, options,
                listener);
    }
}
