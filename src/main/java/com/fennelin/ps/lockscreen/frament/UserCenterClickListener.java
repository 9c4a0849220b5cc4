/*
 * Handles a click on another user's profile: opened from a chat, it finishes the hosting activity,
 * and otherwise it opens a one-to-one chat with that user; on one's own profile it does nothing.
 */
package com.fennelin.ps.lockscreen.frament;

import android.view.View;

import com.fennelin.ps.lockscreen.util.Navigator;

class UserCenterClickListener implements View.OnClickListener {

    final UserCenterFragment fragment;

    UserCenterClickListener(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isSelf) {
            if (fragment.fromChat) {
                fragment.getActivity().finish();
            } else {
                Navigator.openOneToOneChat(fragment.getActivity(), fragment.userCenterInfo.userInfo);
            }
        }
    }
}
