/*
 * Runs CameraActivity's camera setup on the main thread when it receives message 1, which onResume
 * posts after a short delay, then redraws the scan view; other codes are ignored.
 */
package com.fennelin.plugin.lockscreen.ui.zxing;

import android.os.Handler;
import android.os.Message;

class InitHandler extends Handler {

    final CameraActivity activity;

    InitHandler(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // called when this handler received a message
        switch (message.what) {
            case 1:
                activity.initCamera();
                activity.scanView.invalidate();
                break;
            default:
                break;
        }
    }
}
