/*
 * Sets the fragment's topMenu to GONE only when the slide-out animation ends, so the menu stays on
 * screen while it animates away; the other two callbacks do nothing.
 */
package com.fennelin.ps.lockscreen.frament.topic;

import android.view.View;
import android.view.animation.Animation;

/**
 * 浮动菜单滑出：动画结束时隐藏
 */
class TopMenuHideListener implements Animation.AnimationListener {
	final TopicListFragment fragment;

	TopMenuHideListener(TopicListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.topMenu.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
