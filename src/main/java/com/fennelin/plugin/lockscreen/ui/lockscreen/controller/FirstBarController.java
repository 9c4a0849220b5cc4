/*
 * Fades a given view out or in and posts message 26, with false or true, so listeners learn
 * whether the view is shown.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.controller;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 第一层（时间栏所在层）的淡入淡出；隐藏时打开按钮不可用
 */
public class FirstBarController {
    private final View firstBar;

    public FirstBarController(View firstBar) {
        this.firstBar = firstBar;
    }

    public void hide() {
        firstBar.startAnimation(AnimationUtils.loadAnimation(firstBar.getContext(), R.anim.plugin_fade_out));
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when it
        // hides.
        firstBar.setVisibility(View.INVISIBLE);
        MessageBus.getInstance().post(new Message2(26, false));
    }

    public void show() {
        // The view is made visible first so the fade-in has something to draw.
        firstBar.setVisibility(View.VISIBLE);
        firstBar.startAnimation(AnimationUtils.loadAnimation(firstBar.getContext(), R.anim.plugin_fade_in));
        MessageBus.getInstance().post(new Message2(26, true));
    }
}
