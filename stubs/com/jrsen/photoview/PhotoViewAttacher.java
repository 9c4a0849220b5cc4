// Stand-in for the PhotoView library's attacher (com.jrsen.photoview.PhotoViewAttacher), which has no usable
// jar here. Only what BaseViewImg calls: the tap-listener type PhotoViewAttacher.OnPhotoTapListener, told of
// single taps on the view.
package com.jrsen.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {

    /** Tap listener: view tapped, with the tap's x and y in the view. */
    public interface OnPhotoTapListener {
        void onPhotoTap(android.view.View view, float x, float y);
    }

    private final ImageView view;
    private final GestureDetector detector;
    private OnPhotoTapListener tapListener;

    PhotoViewAttacher(ImageView view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), this);
    }

    void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    boolean onTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onPhotoTap(view, e.getX(), e.getY());
        }
        return true;
    }
}
