/*
 * Copies the edit form into the fragment's shared userInfo, rejects text over 300 characters, and
 * skips the request when the result equals UserManager's cached info. Otherwise it sends one
 * update through UserManager. The pending flag is set here and cleared by
 * SaveInfoCallback.onFinish, so clicks in between are dropped.
 */
package com.fennelin.ps.lockscreen.frament;

import android.app.ProgressDialog;
import android.view.View;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.common.user.UserManager;

class SaveInfoClickListener implements View.OnClickListener {

    final EditUserDetailInfoFragment fragment;
    boolean pending;
    ProgressDialog progressDialog;
    private RequestCallback callback;

    SaveInfoClickListener(EditUserDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each field is written into userInfo before it is checked, so a rejected click still
        // leaves the new text in userInfo.
        fragment.userInfo.introduction = fragment.summaryInput.getText().toString();
        if (fragment.userInfo.introduction.length() > 300) {
            fragment.showToast(String.format("简介不能超过%d个字", 300));
            return;
        }
        fragment.userInfo.interested = fragment.hobbyInput.getText().toString();
        if (fragment.userInfo.interested.length() > 300) {
            fragment.showToast(String.format("兴趣标签不能超过%d个字", 300));
            return;
        }
        fragment.userInfo.horoscope = (String) fragment.constellationSpinner.getSelectedItem();
        fragment.userInfo.bloodType = (String) fragment.bloodTypeSpinner.getSelectedItem();

        UserInfo origin = UserManager.getInstance().getUserInfo();
        // Uses UserInfo.equals; when there is no cached info, the update is always sent.
        if (origin != null && origin.equals(fragment.userInfo)) {
            fragment.showToast("内容没有改变");
            return;
        }

        // A click while a request is in flight does nothing and shows no toast.
        if (!pending) {
            pending = true;
            callback = new SaveInfoCallback(this);
            UserManager.getInstance().updateUserInfo(fragment.userInfo, callback);
        }
    }
}
