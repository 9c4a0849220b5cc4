package com.fennelin.plugin.lockscreen.ui.viewimg.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennelin.plugin.lockscreen.R;

/**
 * Drives one page's placeholder image and progress bar while the large image loads.
 */
public class ProgressImageLoadListener implements ImageLoadingListener {

    private ImageView imageView;
    private ProgressBar progressBar;

    public ProgressImageLoadListener(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        // Takes the same path as onLoadingCancelled.
        onLoadingCancelled(arg0, arg1);
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // The placeholder and progress bar are hidden, so only the large view remains.
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // The placeholder stays visible and shows the download-failure drawable, centred without
        // cropping.
        imageView.setImageResource(R.drawable.download_fail);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        progressBar.setVisibility(View.GONE);
    }
}
