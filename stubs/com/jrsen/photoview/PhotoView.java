// Stand-in for the PhotoView library (com.jrsen.photoview, obfuscated names), which has no usable jar here.
// Only what BaseViewImg calls: an ImageView whose tap listener is set with a(d.d_2).
package com.jrsen.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final d attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new d(this);
    }

    /** Sets the listener told of a tap on the view. */
    public void a(d.d_2 listener) {
        attacher.a(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attacher.onTouch(event);
    }
}
