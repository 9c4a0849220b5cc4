// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare), whose library can't be
// had here. show() shares to the platform set with setPlatform, with no window; without one it offers
// the platforms in a list dialog. The one picked gets the share: what was
// set is kept in SHARED with the platform's name under "platform", and the callback is answered,
// complete when the image to share can be read (or none was set), error when it can't.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

    /** Every share made, oldest first. */
    public static final List<HashMap<String, Object>> SHARED = new ArrayList<HashMap<String, Object>>();

    private static final String[] PLATFORMS = { SinaWeibo.NAME, WechatMoments.NAME };
    /** ShareSDK's action code of a share. */
    private static final int ACTION_SHARE = 9;

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private PlatformActionListener callback;
    private String platform;

    public void setNotification(int icon, String title) {
        params.put("notificationIcon", icon);
        params.put("notificationTitle", title);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setLatitude(float latitude) {
        params.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        params.put("longitude", longitude);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        if (platform != null) {
            share(new Platform(platform));
            return;
        }
        String[] labels = new String[PLATFORMS.length];
        for (int i = 0; i < PLATFORMS.length; i++) {
            labels[i] = context.getString(R.getStringRes(context, PLATFORMS[i]));
        }
        new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(new Platform(PLATFORMS[which]));
            }
        }).show();
    }

    private void share(Platform platform) {
        HashMap<String, Object> shared = new HashMap<String, Object>(params);
        shared.put("platform", platform.getName());
        SHARED.add(shared);
        if (callback == null) {
            return;
        }
        String imagePath = (String) params.get("imagePath");
        if (imagePath == null || new File(imagePath).canRead()) {
            callback.onComplete(platform, ACTION_SHARE, shared);
        } else {
            callback.onError(platform, ACTION_SHARE, new FileNotFoundException(imagePath));
        }
    }
}
