/*
 * Handles the end of a large-image load by updating a placeholder image and a progress bar passed
 * in by the caller. On completion both are hidden, leaving the loaded image in view. On failure or
 * cancellation the placeholder shows a download-failure picture centered inside and the bar is
 * hidden. Each path first cancels any display task still running on the placeholder, so that load
 * cannot later overwrite the outcome.
 */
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

public class ProgressImageLoadListener implements ImageLoadingListener {

    private ImageView imageView;
    private ProgressBar progressBar;

    public ProgressImageLoadListener(ImageView imageView, ProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Takes the same path as onLoadingCancelled.
        onLoadingCancelled(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only the placeholder is touched; the loaded bitmap is already in the view the library
        // drew into.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(R.drawable.download_fail);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        progressBar.setVisibility(View.GONE);
    }
}
