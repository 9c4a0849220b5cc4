/*
 * Sets an ImageView's scale type around a load: center-inside while loading, and the constructor's
 * scale type once the bitmap arrives. On failure or cancellation the view stays center-inside.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ScaleTypeImageLoadListener implements ImageLoadingListener {

    private ScaleType scaleType;

    /**
     * The callbacks cast the target view to ImageView, so this listener only suits loads into an
     * ImageView.
     */
    public ScaleTypeImageLoadListener(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ((ImageView) view).setScaleType(scaleType);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
