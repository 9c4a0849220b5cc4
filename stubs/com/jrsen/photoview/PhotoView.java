// Stand-in for the PhotoView library (com.jrsen.photoview), which has no usable jar here.
// Only what BaseViewImg calls: an ImageView whose tap listener is set with
// setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener).
package com.jrsen.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    /** Sets the listener told of a tap on the view. */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attacher.onTouch(event);
    }
}
