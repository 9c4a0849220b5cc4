/*
 * Shows a bitmap fitted and centred in the view, with a crop box over it, and cuts the boxed part
 * out of the original bitmap. The box is kept in view coordinates; an empty box means it is not
 * placed yet, so setters and layout changes just empty it, and onDraw or getCroppedImage rebuild
 * it from the image bounds. Touches drag the box, or resize it near its bottom-right corner,
 * always clamped to the image.
 */
package com.fennelin.image.crop.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪视图：图片居中完整显示，上面一个裁剪框。拖动框内移动，拖动右下角缩放；
 * 固定宽高比时缩放保持比例。getCroppedImage 返回框内的原图部分
 */
public class CropImageView extends ImageView {
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_RESIZE = 2;

    private Bitmap bitmap;
    private final RectF crop = new RectF();
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;

    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * The corner zone reaches this far from the bottom-right corner in each direction, and a
     * resize never makes the box narrower or shorter than it; 30dp in pixels.
     */
    private final float touchSlop;
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        touchSlop = 30 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        crop.setEmpty();
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        crop.setEmpty();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        crop.setEmpty();
        invalidate();
    }

    /**
     * 图片在视图中的显示区域
     */
    private RectF imageBounds() {
        // Padding is added after the matrix because the matrix places the image inside the padded
        // area; bitmap must be set.
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private void resetCrop() {
        RectF img = imageBounds();
        crop.set(img);
        if (fixedAspectRatio) {
            // 图片区域内最大的、符合比例的框，居中
            float w = img.width(), h = w * aspectY / aspectX;
            // Example: bounds 400x300 with ratio 1:1 give w 400 and h 400; that is taller than
            // 300, so h becomes 300 and w 300.
            if (h > img.height()) {
                h = img.height();
                w = h * aspectX / aspectY;
            }
            crop.set(img.centerX() - w / 2, img.centerY() - h / 2, img.centerX() + w / 2, img.centerY() + h / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout moves the image bounds, so the old box is dropped and rebuilt on the next
        // draw.
        if (changed && bitmap != null) {
            crop.setEmpty();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        if (crop.isEmpty()) {
            resetCrop();
        }
        canvas.drawRect(0, 0, getWidth(), crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || crop.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test comes first, so a press near the corner resizes even though it
                // also lies inside the box.
                if (Math.abs(x - crop.right) < touchSlop && Math.abs(y - crop.bottom) < touchSlop) {
                    mode = MODE_RESIZE;
                } else if (crop.contains(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF img = imageBounds();
                if (mode == MODE_MOVE) {
                    // The step is clamped so the box stays inside the image: with crop.left 10,
                    // img.left 0 and a step of -25, dx = max(-10, -25) = -10, and the box stops at
                    // the edge.
                    float dx = Math.max(img.left - crop.left, Math.min(x - lastX, img.right - crop.right));
                    float dy = Math.max(img.top - crop.top, Math.min(y - lastY, img.bottom - crop.bottom));
                    crop.offset(dx, dy);
                } else if (mode == MODE_RESIZE) {
                    // Left and top stay fixed; width and height stay between touchSlop and the
                    // distance to the image's right and bottom edges.
                    float w = Math.max(touchSlop, Math.min(crop.width() + x - lastX, img.right - crop.left));
                    float h = Math.max(touchSlop, Math.min(crop.height() + y - lastY, img.bottom - crop.top));
                    if (fixedAspectRatio) {
                        // With a fixed ratio the height follows the width; if that runs past the
                        // image bottom, the height is cut to fit and the width is derived back
                        // from it.
                        h = w * aspectY / aspectX;
                        if (crop.top + h > img.bottom) {
                            h = img.bottom - crop.top;
                            w = h * aspectX / aspectY;
                        }
                    }
                    crop.right = crop.left + w;
                    crop.bottom = crop.top + h;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        // Every event, the press included, records its point, so each move step is measured from
        // the previous event.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 裁剪框内的原图部分；视图尚未布局时返回整张图
     */
    public Bitmap getCroppedImage() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return bitmap;
        }
        if (crop.isEmpty()) {
            resetCrop();
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(crop);
        // Padding is taken off first because imageBounds added it outside the matrix; the inverse
        // matrix then gives bitmap pixels.
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        // Rounded edges are clamped into the bitmap and to at least one pixel: on a bitmap 1000
        // wide, left 990.4 and width 20 give left 990 and width min(10, 20) = 10.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(r.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(r.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
