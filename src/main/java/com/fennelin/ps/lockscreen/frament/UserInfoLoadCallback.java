package com.fennelin.ps.lockscreen.frament;

import android.app.ProgressDialog;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

/**
 * Same as UserInfoCallback, but a non-cancelable dialog blocks the screen while the request runs.
 */
class UserInfoLoadCallback extends RequestCallback {
    final UserCenterFragment fragment;

    UserInfoLoadCallback(UserCenterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.progressDialog = ProgressDialog.show(fragment.context, "", "获取中...", true, false);
    }

    @Override
    public void onFinish() {
        fragment.loadingUserInfo = false;
        // The dialog is set to null after dismissal, so a repeated onFinish does not dismiss it
        // again.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    @Override
    public void onSuccess(Object data) {
        UserInfo userInfo = (UserInfo) data;
        fragment.applyUserInfo(userInfo);
    }
}
