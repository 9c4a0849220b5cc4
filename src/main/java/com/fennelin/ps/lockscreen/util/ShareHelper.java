/*
 * Opens the OnekeyShare share flow for an image with text and reports the outcome as a toast.
 * showShareDialog sets the app name, text and image path, adds coordinates when CommonDataManager
 * has image info, attaches a ShareCallback and shows the share. Each platform callback packs an
 * outcome code into a Message (1 for success, 2 for error, 3 for cancel) and posts it through
 * UIHandler. handleMessage on the same object then builds the toast text from the platform label
 * and that code.
 */
package com.fennelin.ps.lockscreen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennelin.plugin.lockscreen.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.util.log.Logger;

import java.util.HashMap;

public class ShareHelper {

    /**
     * 通过图片来分享
     */
    public static void showShareDialog(String imgPath, String text, String url, Context context) {
        showShareDialog(imgPath, text, url, null, context);
    }

    /**
     * platform 不为 null 时不让用户选，直接分享到该平台
     */
    public static void showShareDialog(String imgPath, String text, String url, String platform, Context context) {
        OnekeyShare oks = new OnekeyShare();
        String appName = context.getString(R.string.app_name);
        // The notification uses the app icon, and its title is the app name, which is also used as
        // the share title.
        oks.setNotification(R.drawable.icon, appName);
        oks.setTitle(appName);
        oks.setText(text);
        oks.setImagePath(imgPath);
        oks.setCallback(new ShareCallback());

        // When there is no image info, no location is attached to the share.
        ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(context);
        if (imageInfo != null) {
            oks.setLatitude((float) imageInfo.latitude);
            oks.setLongitude((float) imageInfo.longitude);
        }
        oks.setSilent(true);
        oks.setPlatform(platform);
        oks.show(context);
    }

    /**
     * arg1 carries the outcome code, arg2 the platform action and obj the Platform, which is the
     * only data handleMessage reads.
     */
    static class ShareCallback implements Handler.Callback, PlatformActionListener{
        public ShareCallback() {
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = platform;
            // This object is passed as the callback, so its own handleMessage receives the
            // message.
            UIHandler.sendMessage(msg, ShareCallback.this);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Message msg = new Message();
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = platform;
            UIHandler.sendMessage(msg, ShareCallback.this);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // The throwable is only logged here; the message passes on just the platform and the
            // action.
            Logger.log("sharesdktag", Logger.getStackTrace(throwable));
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = platform;
            UIHandler.sendMessage(msg, ShareCallback.this);
        }

        @Override
        public boolean handleMessage(Message message) {

            // getPlatformLabel gives "" for a missing platform or name, so the text is then "分享到"
            // followed only by the outcome word.
            String text = "分享到" + getPlatformLabel((Platform) message.obj);
            switch (message.arg1) {
                case 1: {
                    // 成功
                    text += "成功";
                } break;
                case 2: {
                    // 失败
                    text += "失败";
                } break;
                case 3: {
                    // 取消
                    text += "取消";
                } break;
            }
            Logger.log("sharesdktag", text);
            // The application context is not an Activity, so ToastUtil.showToast always shows this
            // toast.
            ToastUtil.showToast(text, SApplication.getInstance());

            return true;
        }

        private String getPlatformLabel(Platform p){
            if (p == null || p.getName() == null) {
                return "";
            }
            // ShareSDK's resource helper looks up a string resource whose name is the platform's
            // name, and that string becomes the label.
            int id = cn.sharesdk.framework.utils.R.getStringRes(SApplication.getInstance(), p.getName());
            return SApplication.getInstance().getString(id);
        }
    };

}
