/*
 * Drives two guide views in sequence. startGuide hides the vertical guide and animates the
 * horizontal one; showNextGuide swaps to the vertical guide only while the horizontal one is
 * visible; closeGuide stops both and hides them. Clicking either guide posts message 20.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.controller;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 第一次滑动的引导：先提示左右滑，滑过后提示点图片看摘要。点提示打开引导页
 */
public class GuideController implements View.OnClickListener {
    private final View hGuideLine;
    private final View vGuideLine;

    public GuideController(View hGuideLine, View vGuideLine) {
        this.hGuideLine = hGuideLine;
        this.vGuideLine = vGuideLine;
        hGuideLine.setOnClickListener(this);
        vGuideLine.setOnClickListener(this);
    }

    public void startGuide() {
        vGuideLine.setVisibility(View.GONE);
        show(hGuideLine, R.anim.plugin_guide_horizontal);
    }

    public void showNextGuide() {
        // The visibility check makes a repeated call, or one before startGuide, do nothing.
        if (hGuideLine.getVisibility() == View.VISIBLE) {
            hGuideLine.clearAnimation();
            hGuideLine.setVisibility(View.GONE);
            show(vGuideLine, R.anim.plugin_guide_vertical);
        }
    }

    /**
     * Leaves visibility unchanged; closeGuide adds the hiding.
     */
    public void stopAnimation() {
        hGuideLine.clearAnimation();
        vGuideLine.clearAnimation();
    }

    public void closeGuide() {
        stopAnimation();
        hGuideLine.setVisibility(View.GONE);
        vGuideLine.setVisibility(View.GONE);
    }

    private void show(View guideLine, int animId) {
        guideLine.setVisibility(View.VISIBLE);
        guideLine.startAnimation(AnimationUtils.loadAnimation(guideLine.getContext(), animId));
    }

    @Override
    public void onClick(View v) {
        // Both guides send the same message; which one was clicked is not passed on.
        MessageBus.getInstance().post(new Message2(20, null));
    }
}
