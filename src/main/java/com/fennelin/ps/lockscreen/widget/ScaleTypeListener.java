/*
 * Lets a placeholder and the loaded bitmap use different scale types in one ImageView during a
 * load; CENTER_INSIDE shrinks the placeholder to fit without enlarging it.
 */
package com.fennelin.ps.lockscreen.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * onLoadingStarted sets CENTER_INSIDE, and onLoadingComplete applies the constructor's scale
 * type. The view must be an ImageView, or the cast throws.
 */
public class ScaleTypeListener implements ImageLoadingListener {

    private ImageView.ScaleType scaleType;

    public ScaleTypeListener(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ((ImageView) view).setScaleType(scaleType);
    }

    /**
     * Failure and cancellation keep CENTER_INSIDE, so a failure drawable stays centred instead of
     * taking the final scale type.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}
}
