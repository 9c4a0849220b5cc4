package com.fennelin.ps.lockscreen.frament.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.act.SelectOneImgAct;
import com.fennelin.ps.lockscreen.adapter.MultiTypeAdapter;
import com.fennelin.ps.lockscreen.ui.comment.topic.HotCommentNavAdapter;
import com.fennelin.ps.lockscreen.ui.comment.topic.TopicAdapter;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.frament.msg.MsgNumManager;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.topic.TopicListTask;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ProfileChecker;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ViewUtil;
import com.fennelin.ps.view.FennelinPullToRefreshListView;
import com.fennelin.ps.view.NoticeHeader;
import com.fennelin.util.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Main topic list. The ListView gets two header views, the notice bar at position 0 and the menu
 * header at position 1, before the topic rows. topMenu is a separate floating copy of the menu
 * header that slides in when scrolling back up.
 */
public class TopicListFragment extends PluginBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TopicListTask.TopicListCallback, FennelinPullToRefreshListView.OnRefreshListener {

	public MultiTypeAdapter adapter;
	private FennelinPullToRefreshListView listView;
	private UserInfo userInfo;
	private ReleaseReceiver releaseReceiver;
	private LocalBroadcastManager broadcastManager;

	private int lastFirstVisibleItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userInfo = UserManager.getInstance().getUserInfo();

		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		releaseReceiver = new ReleaseReceiver();
		// Registered here and unregistered in onDestroy. A "releaseTopicSuccess" broadcast reloads
		// the list from page 1.
		broadcastManager.registerReceiver(releaseReceiver, new IntentFilter("releaseTopicSuccess"));

		menuOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_out);
		menuInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_in);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Only a non-empty list is saved. Every element, the hot-nav row included, must be
			// Serializable when the bundle is written.
			if (!items.isEmpty())
				outState.putSerializable("topics", items);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.topic_list;
	}

	@Override
	protected void initViews() {
		topMenu = findView(R.id.topMenu);
		topMenu.setVisibility(topMenuVisibility);

		topMenuHolder = bindHeader(topMenu);

		listView = (FennelinPullToRefreshListView) findView(R.id.commentLv);
		listView.setOnRefreshListener(this);

		View noticeHeaderView = getActivity().getLayoutInflater().inflate(R.layout.topic_item_note, null);
		noticeBar = new NoticeHeader(noticeHeaderView, listView.getRefreshableView(), getActivity());

		adapter = new MultiTypeAdapter(getActivity(), items);
		adapter.addDelegate(new TopicAdapter(getActivity(), listView, items, adapter));
		adapter.addDelegate(new HotCommentNavAdapter(getActivity(), items, adapter));

		listView.getRefreshableView().addHeaderView(noticeHeaderView);

		View inner = getActivity().getLayoutInflater().inflate(R.layout.topic_menu_header, null);
		headerHolder = bindHeader(inner);
		listView.getRefreshableView().addHeaderView(inner);
		// Both header views are added first, because on older Android versions addHeaderView after
		// setAdapter throws.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restored rows are appended as they are. The next page-1 response clears them together
		// with loadedIds and the hot-nav flag.
		if (savedInstanceState != null) {
			Object topics = savedInstanceState.get("topics");
			if (topics != null && topics instanceof ArrayList<?>) {
				items.addAll((ArrayList<Object>) topics);
				adapter.notifyDataSetChanged();
			}
		}

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userIcon:
			Navigator.openUserCenter(getActivity(), userInfo);
			break;
		case R.id.sendPhoto:
			if (new ProfileChecker(this, 0, R.string.finish_msg_before_release_topic).check())
				SelectOneImgAct.start(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			break;
		case R.id.btnPrivateLetter:
			hideNewsDot(topMenuHolder);
			hideNewsDot(headerHolder);
			Navigator.openMessages(new MsgNewNum(reminderNum, unreadSupportNum), getActivity());
			// The counts may change on the messages screen. onResume re-reads them from
			// MsgNumManager once when the user returns.
			needsNumRefresh = true;
			break;

		}
	}

	private void hideNewsDot(NewsHolder holder) {
		ViewUtil.setVisible(holder.newsDot, false);
	}

	private boolean needsNumRefresh = false;

	@Override
	public void onResume() {
		super.onResume();
		if (needsNumRefresh) {
			int remindNum = MsgNumManager.getInstance().getReminderNum();
			int supportNum = MsgNumManager.getInstance().getSupportNum();
			if (reminderNum != remindNum) {
				reminderNum = remindNum;
			}
			if (unreadSupportNum != supportNum) {
				unreadSupportNum = supportNum;
			}
			needsNumRefresh = false;
		}
		userInfo = UserManager.getInstance().refreshUserInfo(userInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(releaseReceiver);
	}

	@Override
	public void onPullDownToRefresh() {
		Logger.d("onPullDownToRefresh");
		if (!isTaskRunning(topicLoader)) {
			page = 1;
			listView.setHasMore(true);

			topicLoader = new TopicListTask(this, page);
			topicLoader.start(new String[0]);
		}
	}

	@Override
	public void onPullUpToRefresh() {
		if (!isTaskRunning(topicLoader)) {
			topicLoader = new TopicListTask(this, page);
			topicLoader.start(new String[0]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View v, int position, long id) {
		Object item = listview.getAdapter().getItem(position);
		if (item instanceof TopicResponse.Topic) {
			TopicResponse.Topic comment = (TopicResponse.Topic) item;
			Navigator.openTopicDetail(comment, getActivity());
		} else if (item instanceof TopicResponse.HotCommentNav) {
			Navigator.openTopicHotList(getActivity());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Kept outside the view, so initViews can restore the floating menu's visibility when the view
	 * is recreated.
	 */
	int topMenuVisibility = View.GONE;
	/**
	 * 滚动列表时，根据滚动方向显示或隐藏顶部菜单
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While either list header is on screen, the in-list menu is visible. The floating copy is
		// therefore hidden at once, with no animation.
		if (firstVisibleItem <= 1) {
			topMenu.clearAnimation();
			topMenu.setVisibility(View.GONE);
			topMenuVisibility = View.GONE;
		} else if (lastFirstVisibleItem != firstVisibleItem) {
			// Direction comes from the change in first visible position. Going from 8 to 6 scrolls
			// up and shows the menu, while going from 6 to 8 hides it.
			boolean show = lastFirstVisibleItem > firstVisibleItem;

			int vis = show ? View.VISIBLE : View.GONE;
			// The animation starts only when the visibility actually changes, so continued
			// scrolling in the same direction does not restart it.
			if (vis != topMenuVisibility) {
				topMenu.clearAnimation();
				topMenuVisibility = vis;
				if (show) {
					menuInAnim.setAnimationListener(new TopMenuShowListener(this));
					topMenu.startAnimation(menuInAnim);
				} else {
					menuOutAnim.setAnimationListener(new TopMenuHideListener(this));
					topMenu.startAnimation(menuOutAnim);
				}

			}

		}

		// Recorded on every call, including the header branch, so the next direction check
		// compares neighbouring positions.
		lastFirstVisibleItem = firstVisibleItem;

	}

	public void refreshData() {
		userInfo = UserManager.getInstance().refreshUserInfo(userInfo);

		scrollToTop();
		listView.setPullEnable(false);
		listView.stateView.setState(2);
		onPullDownToRefresh();
	}

	/**
	 * 滚动到列表顶部
	 */
	public void scrollToTop() {
		listView.getRefreshableView().setSelection(0);
	}

	@Override
	public void onLoaded(TopicResponse response, RequestStatus status) {
		listView.onRefreshComplete();

		if (status != RequestStatus.OK) {
			listView.stateView.setState(3);
			listView.setHasMore(false);
		} else {
			// fill data.
			if (status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
				if (!BooleanUtil.isTrue(response.hasMore)) {
					listView.setHasMore(false);

					if (page == 1) {
						if (response.comms == null || response.comms.isEmpty())
							listView.stateView.setState(6);
						else
							listView.stateView.setState(4);
					} else {
						listView.stateView.setState(4);
					}
				}

				// The message counts are taken from every successful response, even one with no
				// topics.
				reminderNum = response.reminderNumber;
				unreadSupportNum = response.unReadSupportNum;
				if (response.comms != null && !response.comms.isEmpty()) {
					List<Object> currentItems = adapter.getData();
					if (page == 1) {
						currentItems.clear();
						loadedIds.clear();
						// A page-1 load rebuilds the list, so the hot-nav row must be inserted
						// again.
						navAdded = false;

						topMenuHolder.newsDot.setVisibility(response.hasNews() ? View.VISIBLE : View.GONE);

						headerHolder.newsDot.setVisibility(response.hasNews() ? View.VISIBLE : View.GONE);
					}

					for (TopicResponse.Topic comment : response.comms) {
						Integer id = comment.id;

						if (loadedIds.contains(id))
							continue;

						// The hot-nav row is added once, on page 1, right before the first
						// non-duplicate topic that is not pinned. For example, top, top, normal
						// becomes top, top, nav, normal. If every topic on page 1 is pinned, the
						// row is not added.
						if (page == 1 && navAdded == false && !comment.isTop()) {
							navAdded = true;
							currentItems.add(hotNav);
						}

						loadedIds.add(id);

						currentItems.add(comment);
					}

					adapter.notifyDataSetChanged();

					// page advances only when topics arrived.
					page++;
				}

				if (response.notice != null && response.notice.size() > 0) {
					// Only the first notice is shown.
					noticeBar.setNotice(response.notice.get(0));
				}
			}
		}

	}

	private TopicListTask topicLoader;
	public int page = 1;

	private NewsHolder headerHolder;
	NewsHolder topMenuHolder;

	View topMenu;
	private NoticeHeader noticeBar;
	private ArrayList<Object> items = new ArrayList<Object>();
	private Set<Integer> loadedIds = new HashSet<Integer>();
	private int reminderNum;
	private int unreadSupportNum;

	TopicResponse.HotCommentNav hotNav = new TopicResponse.HotCommentNav();
	private boolean navAdded;

	private Animation menuOutAnim;
	private Animation menuInAnim;

	private NewsHolder bindHeader(View listInnerView) {
		NewsHolder holder = new NewsHolder();
		listInnerView.findViewById(R.id.userIcon).setOnClickListener(this);
		listInnerView.findViewById(R.id.sendPhoto).setOnClickListener(this);
		listInnerView.findViewById(R.id.btnPrivateLetter).setOnClickListener(this);

		holder.newsDot = listInnerView.findViewById(R.id.hasNews);
		holder.newsDot.setVisibility(View.GONE);

		return holder;
	}

	class ReleaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("releaseTopicSuccess".equals(action)) {
				refreshData();
			}
		}
	}

	private class NewsHolder {
		public View newsDot;
	}
}
