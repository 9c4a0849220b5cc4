/*
 * Sets the fragment's topMenu to VISIBLE as soon as the slide-in animation starts, so the menu can
 * be seen while it animates in; the other two callbacks do nothing.
 */
package com.fennelin.ps.lockscreen.frament.topic;

import android.view.View;
import android.view.animation.Animation;

/**
 * 浮动菜单滑入：动画开始时显示
 */
class TopMenuShowListener implements Animation.AnimationListener {
	final TopicListFragment fragment;

	TopMenuShowListener(TopicListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.topMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
