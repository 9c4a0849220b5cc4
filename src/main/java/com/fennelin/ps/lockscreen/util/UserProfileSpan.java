/*
 * Clickable text span drawn in a fixed color without an underline; tapping it opens the user
 * center for its user.
 */
package com.fennelin.ps.lockscreen.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

public class UserProfileSpan extends ClickableSpan {
    UserInfo user;
    private int color;

    public UserProfileSpan(UserInfo user, int color) {
        this.user = user;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Uses the tapped view's context, and openUserCenter passes false for fromChat.
        Navigator.openUserCenter(widget.getContext(), user);
    }
}
