/*
 * Carries user-centre data: the user's info, the topic count and a background image path that is
 * resolved on first use.
 */
package com.fennelin.ps.lockscreen.bean;

import android.text.TextUtils;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.util.StorageUtil;

import java.io.File;

public class UserCenterInfo {
    public UserInfo userInfo;
    public int topicNum;
    private String bgImgPath = "";

    public String getBgImgPath() {
        if (!TextUtils.isEmpty(bgImgPath)) {
            return bgImgPath;
        }
        // When the pictures directory is missing it returns an empty path without storing it, so
        // later calls try again; otherwise the path under that directory is cached in the field.
        File parentDir = StorageUtil.getPicturesDir(SApplication.getInstance());
        if (parentDir == null || !parentDir.exists()) {
            return "";
        }
        bgImgPath = new File(parentDir, "userCenterBg.jpg").getAbsolutePath();
        return bgImgPath;
    }

    public boolean existBGImgFile() {
        return new File(getBgImgPath()).exists();
    }

    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }
}
