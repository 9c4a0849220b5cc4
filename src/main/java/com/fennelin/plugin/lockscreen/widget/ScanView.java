/*
 * Overlay drawn above the camera preview, positioned by CameraManager.getFramingRect. It draws
 * nothing until a manager is set and that manager's camera is open, because the rectangle is null
 * before then. Each onDraw moves the light down 5 pixels and asks for the next frame 20 ms later,
 * so the animation keeps running as long as the view is drawn.
 */
package com.fennelin.plugin.lockscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.zxing.camera.CameraManager;

/**
 * 扫描框：取景框外变暗，框内一条光线上下移动，框下是提示文字
 */
public final class ScanView extends View {

    /**
     * Black at alpha 0x99, about 60% opaque.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final long FRAME_DELAY_MS = 20L;

    private CameraManager cameraManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable frame;
    private final Drawable light;
    private final String hint;
    private int lightOffset;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame = getResources().getDrawable(R.drawable.plugin_qrcode_scan_frame);
        light = getResources().getDrawable(R.drawable.plugin_qrcode_scan_light);
        hint = getResources().getString(R.string.plugin_scan_text);
        // The text size is 14 scaled by screen density, e.g. 28 pixels at density 2.
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** 光线从框顶重新开始 */
    public void startScan() {
        // Resets the light to the top of the frame and redraws at once.
        lightOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = cameraManager == null ? null : cameraManager.getFramingRect();
        if (rect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four bands cover the area above, left of, right of and below the frame without
        // overlapping it.
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, width, height, paint);

        frame.setBounds(rect);
        frame.draw(canvas);
        int y = rect.top + lightOffset;
        light.setBounds(rect.left, y, rect.right, y + light.getIntrinsicHeight());
        light.draw(canvas);

        paint.setColor(Color.WHITE);
        // The text's baseline sits two text sizes below the bottom of the frame, centred across
        // the view.
        canvas.drawText(hint, width / 2, rect.bottom + paint.getTextSize() * 2, paint);

        // The light wraps so it stays inside the frame: for a frame 400 high and a light 20 high,
        // the offset runs 0, 5 and so on up to 375, then 380 % 380 gives 0. Math.max keeps the
        // divisor at least 1 when the light is as tall as the frame or taller.
        lightOffset = (lightOffset + 5) % Math.max(1, rect.height() - light.getIntrinsicHeight());
        // Only the frame area is invalidated, so the mask and text outside it are not redrawn each
        // step.
        postInvalidateDelayed(FRAME_DELAY_MS, rect.left, rect.top, rect.right, rect.bottom);
    }
}
