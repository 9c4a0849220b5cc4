/*
 * Slide-to-unlock bar drawn entirely in onDraw. The track is a rounded rectangle the size of the
 * view. The filled part spans from the left edge to offset plus the view height. The knob is a
 * white circle with radius 0.8 of half the height, centred at offset plus that half-height.
 * Touches start only over the knob; a move sets offset from the finger's travel, clamped to the
 * range 0 to width minus height.
 */
package com.fennelin.plugin.lockscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;

/**
 * 滑动解锁：按住左端的滑块拖到右端松手即解锁，中途松手滑块回到左端
 */
public class UnlockView extends View {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener onUnlockListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String text;
    /** 滑块离左端的距离 */
    private float offset;
    /**
     * X of the finger at ACTION_DOWN; each move measures travel from this point.
     */
    private float downX;

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = context.getString(R.string.lockscreen_locktxt);
        paint.setTextSize(getResources().getDimension(R.dimen.lockbar_txtsize));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    private float maxOffset() {
        // The knob takes a square of the view's height, so it can travel width minus height, e.g.
        // 600 minus 100 gives 500.
        return getWidth() - getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        paint.setColor(getResources().getColor(R.color.lockbar_defcolor));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(getResources().getColor(R.color.lockbar_slidecolor));
        rect.set(0, 0, offset + getHeight(), getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // Half of ascent plus descent is subtracted from the centre line so the text is centred
        // vertically.
        canvas.drawText(text, getWidth() / 2f, r - (paint.descent() + paint.ascent()) / 2, paint);
        canvas.drawCircle(offset + r, r, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才能拖；拖动时不让外层翻页
                if (event.getX() > offset + getHeight()) {
                    return false;
                }
                downX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Since up and cancel always reset offset to 0, travel from downX equals the
                // knob's position.
                offset = Math.max(0, Math.min(maxOffset(), event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The release must reach maxOffset exactly; the clamp makes that happen when the
                // drag goes past the end, e.g. a 520-pixel drag on a 600×100 bar clamps to 500 and
                // unlocks.
                if (offset >= maxOffset() && onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
                offset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        // Any other action is passed to View's default handling.
        return super.onTouchEvent(event);
    }
}
