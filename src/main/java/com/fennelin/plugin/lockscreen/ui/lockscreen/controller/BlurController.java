/*
 * Gives a content view a blurred background. It draws the view with id imgflow, found from the
 * root view, into a bitmap one eighth of the content view's size, aligned to where the content
 * view sits in the window, and sets that bitmap, stretched, as the background.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;

/**
 * 内容区的模糊背景：把它背后的壁纸缩小画下来，拉伸回原大小即成模糊
 */
public class BlurController {
    private static final int SCALE = 8;
    private final View contentView;

    public BlurController(View contentView) {
        this.contentView = contentView;
    }

    public void refresh() {
        View imgFlow = contentView.getRootView().findViewById(R.id.imgflow);
        // Before layout the size is 0, which would make the scale below divide by zero.
        if (imgFlow == null || contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            return;
        }
        int[] flowPos = new int[2];
        int[] contentPos = new int[2];
        imgFlow.getLocationInWindow(flowPos);
        contentView.getLocationInWindow(contentPos);
        // 缩小图正好盖住内容区，不多画一列旁边那一页
        int width = Math.max(1, contentView.getWidth() / SCALE);
        int height = Math.max(1, contentView.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / contentView.getWidth(), (float) height / contentView.getHeight());
        // Shifting by the offset between the two views draws only the part of the pager that lies
        // behind the content view.
        canvas.translate(flowPos[0] - contentPos[0], flowPos[1] - contentPos[1]);
        imgFlow.draw(canvas);
        contentView.setBackgroundDrawable(new BitmapDrawable(contentView.getResources(), bitmap));
    }
}
