/*
 * Relay activity that posts message 17 when first created and opens the system image picker. A
 * picked image's uri goes to CutImgAct with the same request code. finish is overridden so that
 * every exit path posts message 18.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.BaseActivity;

import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 从相册选一张图，交给 CutImgAct 裁剪后设为锁屏。打开时锁屏让开，关闭时恢复
 */
public class PickImgFromGalleryAct extends BaseActivity {

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PickImgFromGalleryAct.class);
        intent.putExtra("requestCode", requestCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already open and its result still arrives, so a second
        // message 17 and a second picker are skipped.
        if (savedInstanceState != null) {
            return;
        }
        MessageBus.getInstance().post(new Message2(17, null));
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Falls back to request code 1 when the activity was launched without start.
            startActivityForResult(intent, getIntent().getIntExtra("requestCode", 1));
        } catch (ActivityNotFoundException e) {
            // No app handles ACTION_PICK; finishing still posts message 18 to balance message 17.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or getting back no uri skips cropping, but the activity finishes anyway.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            CutImgAct.start(this, data.getData(), requestCode);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        MessageBus.getInstance().post(new Message2(18, null));
    }
}
