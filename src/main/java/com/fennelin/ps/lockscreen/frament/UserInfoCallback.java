package com.fennelin.ps.lockscreen.frament;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

/**
 * Applies fetched user info to the user center without a dialog.
 */
class UserInfoCallback extends RequestCallback {
    final UserCenterFragment fragment;

    UserInfoCallback(UserCenterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        UserInfo userInfo = (UserInfo) data;
        fragment.applyUserInfo(userInfo);
    }

    @Override
    public void onFinish() {
        // loadingUserInfo is cleared here, not in onSuccess.
        fragment.loadingUserInfo = false;
    }
}
