/*
 * Small view helpers for software layers, visibility and background resources.
 */
package com.fennelin.ps.lockscreen.util;

import android.os.Build;
import android.view.View;

public class ViewUtil {

    public static void setSoftwareLayer(View v) {
        // setLayerType exists only from API 11, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 11) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    public static void setVisible(View v, boolean visible) {
        // Hiding uses GONE, not INVISIBLE, so the view also gives up its layout space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setBackground(View v, int resId) {
        v.setBackgroundResource(resId);
    }
}
