package com.fennelin.ps.lockscreen.act;

import android.support.v4.view.ViewPager;

/**
 * Moves MsgAct's tab selection along with a swipe of its pager.
 */
class MsgPageChangeListener implements ViewPager.OnPageChangeListener {
	final MsgAct msgAct;

	MsgPageChangeListener(MsgAct msgAct) {
		this.msgAct = msgAct;
	}

	@Override
	public void onPageSelected(int position) {
		msgAct.selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
