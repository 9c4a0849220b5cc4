/*
 * Message center with three pages (private letters, notifications and supports), each behind a tab
 * showing a title, an unread badge and an underline. Tapping a tab bar moves the pager, and page
 * changes are handled by MsgPageChangeListener, which is given this activity. As a Counter, it
 * lets other code set or clear the notification and support badges and read the current page.
 * Unread counts passed in the launching intent seed both the badges and MsgNumManager.
 */
package com.fennelin.ps.lockscreen.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.frament.msg.MsgNotificationFrag;
import com.fennelin.ps.lockscreen.frament.msg.MsgNumManager;
import com.fennelin.ps.lockscreen.frament.msg.MsgPrivateLetterListFrag;
import com.fennelin.ps.lockscreen.frament.msg.MsgSupportFrag;
import com.fennelin.ps.lockscreen.widget.Counter;
import com.fennelin.ps.view.RedBgTextView;

public class MsgAct extends AbsActivity implements View.OnClickListener, Counter {
	private ViewPager viewPager;
	/**
	 * Page order must match the tabs array and the indices used in onClick: 0 is letters, 1
	 * notifications, 2 supports.
	 */
	private final static Class<?>[] pageClasses = new Class<?>[] { MsgPrivateLetterListFrag.class, MsgNotificationFrag.class,
			MsgSupportFrag.class };

	private TabHolder letterTab;
	private TabHolder notificationTab;
	private TabHolder supportTab;
	private TabHolder[] tabs;

	@Override
	public int getLayoutId() {
		return R.layout.msg_act;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Extras must carry "newsNum". initViews runs first because setNotificationNum and
		// setSupportNum write to tabs it creates.
		MsgNewNum newsNum = (MsgNewNum) getIntent().getExtras().getSerializable("newsNum");
		initViews();
		MsgNumManager.getInstance().setUnreadNum(newsNum.unReadNotificationNum, newsNum.unReadSupportNum);
		setNotificationNum(newsNum.unReadNotificationNum);
		setSupportNum(newsNum.unReadSupportNum);
	}

	private void initViews() {
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title);
		titleBar.setTitle(R.string.msg_title);
		titleBar.setLeftIcon(R.drawable.title_btn_back);

		letterTab = createTab(R.id.letterTv, R.id.letterNum, R.id.letterLine);
		notificationTab = createTab(R.id.notificationTv, R.id.notificationNum, R.id.notificationLine);
		supportTab = createTab(R.id.supportTv, R.id.supportNum, R.id.supportLine);
		// The index order matters because selectTab and the pager's page numbers both rely on it.
		tabs = new TabHolder[3];
		tabs[0] = letterTab;
		tabs[1] = notificationTab;
		tabs[2] = supportTab;
		// Highlights the letters tab to match the pager's starting page 0.
		selectTab(0);

		findViewById(R.id.letterBar).setOnClickListener(this);
		findViewById(R.id.notificationBar).setOnClickListener(this);
		findViewById(R.id.supportBar).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.msg_viewpager);

		MsgPagerAdapter pagerAdapter = new MsgPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Looks up one tab's views and starts its badge at 0. The badge view must be a RedBgTextView
	 * for the cast.
	 */
	private TabHolder createTab(int titleId, int numberId, int lineId) {
		TabHolder tab = new TabHolder();
		tab.titleView = (TextView) findViewById(titleId);
		tab.numberView = (RedBgTextView) findViewById(numberId);
		tab.numberView.setNumber(0);
		tab.line = findViewById(lineId);
		return tab;
	}

	/**
	 * Selects only the tab at index and deselects the rest. An index outside 0 to 2 leaves every
	 * tab deselected.
	 */
	final void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTabSelected(i == index);
		}
	}

	@Override
	public void setNotificationNum(int count) {
		notificationTab.numberView.setNumber(count);
	}

	@Override
	public void setSupportNum(int count) {
		supportTab.numberView.setNumber(count);
	}

	@Override
	public void clearNotificationNum() {
		notificationTab.numberView.clearNumber();
	}

	@Override
	public int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	/**
	 * This field initializer runs during construction, before initView, so the listener already
	 * exists when initViews attaches it.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new MsgPageChangeListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.letterBar:
			viewPager.setCurrentItem(0);
			break;
		case R.id.notificationBar:
			viewPager.setCurrentItem(1);
			break;
		case R.id.supportBar:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	private class MsgPagerAdapter extends FragmentPagerAdapter {
		private Context context;

		public MsgPagerAdapter(Context context, FragmentManager fragmentManager) {
			super(fragmentManager);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment is built from its class in pageClasses with null arguments.
			return Fragment.instantiate(context, pageClasses[position].getName(), null);
		}

		@Override
		public int getCount() {
			return pageClasses.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are the fragment class simple names, not the tab labels shown on screen.
			return pageClasses[position].getSimpleName();
		}
	}

	static class TabHolder {
		public View line;
		public RedBgTextView numberView;
		public TextView titleView;

		/**
		 * The underline becomes INVISIBLE rather than GONE, so it keeps its space and the tab
		 * layout does not shift.
		 */
		public void setTabSelected(boolean selected) {
			titleView.setSelected(selected);
			line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
