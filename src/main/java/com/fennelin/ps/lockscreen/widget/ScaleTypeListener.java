package com.fennelin.ps.lockscreen.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.a.a_2;
import com.a.a.b.a.c;

/**
 * The two-argument a sets CENTER_INSIDE, and the bitmap overload applies the constructor's scale
 * type. The view must be an ImageView, or the cast throws.
 */
public class ScaleTypeListener implements c {

    private ImageView.ScaleType scaleType;

    public ScaleTypeListener(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void a(String imageUri, View view) {
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        ((ImageView) view).setScaleType(scaleType);
    }

    @Override
    public void a(String imageUri, View view, a_2 failReason) {}

    @Override
    public void b(String imageUri, View view) {}
}
