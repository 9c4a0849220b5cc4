package com.fennelin.plugin.lockscreen.ui.viewimg.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.a.a.b.a.a_2;
import com.a.a.b.a.c;
import com.a.a.b.d_2;
import com.fennelin.plugin.lockscreen.R;

/**
 * Drives one page's placeholder image and progress bar while the large image loads.
 */
public class ProgressImageLoadListener implements c {

    private ImageView imageView;
    private ProgressBar progressBar;

    public ProgressImageLoadListener(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void a(String arg0, View arg1) {

    }

    @Override
    public void a(String arg0, View arg1, a_2 arg2) {
        // Takes the same path as b.
        b(arg0, arg1);
    }

    @Override
    public void a(String arg0, View arg1, Bitmap arg2) {
        d_2.a().a(imageView);
        // The placeholder and progress bar are hidden, so only the large view remains.
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void b(String arg0, View arg1) {
        d_2.a().a(imageView);
        // The placeholder stays visible and shows the download-failure drawable, centred without
        // cropping.
        imageView.setImageResource(R.drawable.download_fail);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        progressBar.setVisibility(View.GONE);
    }
}
