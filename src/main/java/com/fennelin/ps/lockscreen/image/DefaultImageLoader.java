package com.fennelin.ps.lockscreen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fennelin.plugin.lockscreen.R;

import com.a.a.b.c.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;

/**
 * Option sets are built once in the static block; URLs use defaultOptions and local files use
 * plainOptions.
 */
public class DefaultImageLoader implements ImageLoaderProvider.ImageLoader {

    private static c_2 defaultOptions;
    private static c_2 memoryCacheOptions;

    private static c_2 plainOptions;
    private static c_2 localOptions;

    public static c_2 roundedOptions;
    public static c_2 roundedDiskOptions;

    public static c_2 userIconOptions;
    public static c_2 roundedUserIconOptions;
    public static c_2 noteOptions;

    static {

        // RGB_565 takes two bytes per pixel instead of four and drops alpha, so transparency is
        // lost. This object is shared by several sets below, so changing it later affects all of
        // them.
        BitmapFactory.Options defaultDecodeOpts = new BitmapFactory.Options();
        defaultDecodeOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        defaultDecodeOpts.inPurgeable = true;
        defaultDecodeOpts.inInputShareable = true;

        defaultOptions = new c_2.a_2().b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(R.drawable.default_icon)
                .a(true)
                .b(true)
                .a(defaultDecodeOpts)
                .a(Bitmap.Config.RGB_565)
                .a();

        // Same as defaultOptions, but without the .b(true) call.
        memoryCacheOptions = new c_2.a_2()
                .b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(R.drawable.default_icon)
                .a(true)
                .a(defaultDecodeOpts)
                .a(Bitmap.Config.RGB_565)
                .a();

        // Unlike defaultOptions, this set makes neither boolean call.
        plainOptions = new c_2.a_2().b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(R.drawable.default_icon)
                .a(defaultDecodeOpts)
                .a(Bitmap.Config.RGB_565)
                .a();


        // Same values as defaultDecodeOpts, but a separate object shared by the local and rounded
        // sets.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Same drawables as defaultOptions, but without the .a(int) call.
        localOptions = new c_2.a_2()
                .b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(true)
                .a(options)
                .a(Bitmap.Config.RGB_565)
                .a();

        // The 10 passed to c recurs in every rounded set; keep them in step when changing it.
        roundedOptions = new c_2.a_2()
                .b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(new c(10))
                .a(true)
                .a(options)
                .a(Bitmap.Config.RGB_565)
                .a();

        roundedDiskOptions = new c_2.a_2()
                .b(R.drawable.default_icon)
                .c(R.drawable.download_fail)
                .a(new c(10))
                .a(true)
                .b(true)
                .a(options)
                .a(Bitmap.Config.RGB_565)
                .a();

        // Passes default_user_icon to every drawable setter.
        userIconOptions = new c_2.a_2()
                .b(R.drawable.default_user_icon)
                .c(R.drawable.default_user_icon)
                .a(R.drawable.default_user_icon)
                .a(true)
                .b(true)
                .a(defaultDecodeOpts)
                .a(Bitmap.Config.RGB_565)
                .a();

        roundedUserIconOptions = new c_2.a_2()
                .b(R.drawable.default_user_icon)
                .c(R.drawable.default_user_icon)
                .a(R.drawable.default_user_icon)
                .a(true)
                .b(true)
                .a(defaultDecodeOpts)
                .a(new c(10))
                .a(Bitmap.Config.RGB_565)
                .a();



        // Passes load_note_fail to two drawable setters and loading_note to the third.
        noteOptions = new c_2.a_2().b(R.drawable.load_note_fail)
                .c(R.drawable.load_note_fail)
                .a(R.drawable.loading_note)
                .a(true)
                .b(true)
                .a(defaultDecodeOpts)
                .a(Bitmap.Config.RGB_565)
                .a();
    }

    @Override
    public void displayWithListener(String url, ImageView imageView, com.a.a.b.a.c listener) {
        d_2.a().a(url, imageView, defaultOptions, listener);
    }

    @Override
    public void display(String url, ImageView imageView) {
        d_2.a().a(url, imageView, defaultOptions);
    }

    @Override
    public void displayFileWithListener(String filePath, ImageView imageView, com.a.a.b.a.c listener) {
        // The path is wrapped by the FILE scheme helper first. This uses plainOptions, not
        // defaultOptions.
        d_2.a().a(com.a.a.b.d.b_2.a_2.FILE.b(filePath), imageView, plainOptions, listener);
    }
}
