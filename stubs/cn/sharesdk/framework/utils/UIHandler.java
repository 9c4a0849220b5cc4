// Stand-in for ShareSDK's UIHandler (cn.sharesdk.framework.utils.UIHandler), whose library can't be
// had here. sendMessage hands the message to the callback on the main thread.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
