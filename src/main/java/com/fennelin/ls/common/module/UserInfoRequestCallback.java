package com.fennelin.ls.common.module;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

/**
 * Told when a user info request ends; null when it failed.
 */
public interface UserInfoRequestCallback {

    void requestFinished(UserInfo userInfo);
}
