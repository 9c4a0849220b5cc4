// Stand-in for GestureImageView (com.polites.android), a zoomable ImageView whose
// library has no usable jar here. Only what the topic image pager calls: it is inflated from a layout
// and reset() resets the zoom. This view never zooms, so a reset only puts the image back in its frame.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Resets the zoom and position of the image. */
    public void reset() {
        requestLayout();
        invalidate();
    }
}
