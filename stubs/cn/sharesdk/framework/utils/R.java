// Stand-in for ShareSDK's resource lookup (cn.sharesdk.framework.utils.R), whose library can't be had
// here. getStringRes finds a string of the app by name, e.g. a platform's label by its NAME; 0 when
// there is none.
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
