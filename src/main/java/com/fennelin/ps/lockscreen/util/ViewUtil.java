package com.fennelin.ps.lockscreen.util;

import android.os.Build;
import android.view.View;

public class ViewUtil {

    public static void setSoftwareLayer(View v) {
        // setLayerType exists only from API 11, so older devices are left as they are.
        if (Build.VERSION.SDK_INT >= 11) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }
}
