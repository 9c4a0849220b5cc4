package com.fennelin.ps.lockscreen.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.ui.setting.activity.UserInfoAct;

/**
 * 发话题、回复前检查资料：没有昵称时提示 msgResId，并打开资料编辑页（requestCode 为 code）
 */
public class ProfileChecker {
    private final Fragment fragment;
    private final int code;
    private final int msgResId;

    public ProfileChecker(Fragment fragment, int code, int msgResId) {
        this.fragment = fragment;
        this.code = code;
        this.msgResId = msgResId;
    }

    public boolean check() {
        if (UserManager.getInstance().getUserInfo().hasVal()) {
            return true;
        }
        ToastUtil.showToast(fragment.getString(msgResId), fragment.getActivity());
        fragment.startActivityForResult(new Intent(fragment.getActivity(), UserInfoAct.class), code);
        return false;
    }
}
