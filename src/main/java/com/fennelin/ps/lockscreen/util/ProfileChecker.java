/*
 * Guards an action on the user info's hasVal(). check returns true when it holds. Otherwise it
 * toasts msgResId, opens UserInfoAct for a result under requestCode, and returns false so the
 * caller stops. The result comes back to the fragment's onActivityResult with that requestCode.
 */
package com.fennelin.ps.lockscreen.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.ui.setting.activity.UserInfoAct;

/**
 * 发话题、回复前检查资料：没有昵称时提示 msgResId，并打开资料编辑页（请求码为 requestCode）
 */
public class ProfileChecker {
    private final Fragment fragment;
    private final int requestCode;
    private final int msgResId;

    public ProfileChecker(Fragment fragment, int requestCode, int msgResId) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.msgResId = msgResId;
    }

    public boolean check() {
        if (UserManager.getInstance().getUserInfo().hasVal()) {
            return true;
        }
        ToastUtil.showToast(fragment.getString(msgResId), fragment.getActivity());
        fragment.startActivityForResult(new Intent(fragment.getActivity(), UserInfoAct.class), requestCode);
        return false;
    }
}
