package com.fennelin.ps.lockscreen.frament.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.adapter.MultiTypeAdapter;
import com.fennelin.ps.lockscreen.ui.comment.topic.TopicAdapter;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.topic.TopicListTask;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hot topic list. loadedIds holds the ids of topics already shown, so overlapping pages drop
 * repeats. Both the list and the set are reset only when a page-1 response arrives.
 */
public class TopicHotListFragment extends PluginBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TopicListTask.TopicListCallback, FennelinPullToRefreshListView.OnRefreshListener {

	public MultiTypeAdapter adapter;
	private FennelinPullToRefreshListView listView;
	private List<Object> items = new ArrayList<Object>();
	private Set<Integer> loadedIds = new HashSet<Integer>();

	public int page = 1;

	private TopicListTask hotLoader;

	@Override
	protected int getLayoutId() {
		return R.layout.hot_topic_list;
	}

	@Override
	protected void initViews() {
		TitleBarView titleBar = (TitleBarView) findView(R.id.title);
		titleBar.setTitle(R.string.topic_hot);
		titleBar.setLeftIcon(R.drawable.title_btn_back);

		listView = (FennelinPullToRefreshListView) findView(R.id.commentLv);
		listView.setOnRefreshListener(this);

		adapter = new MultiTypeAdapter(getActivity(), items);
		adapter.addDelegate(new TopicAdapter(getActivity(), listView, items, adapter));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		refresh();
	}

	public void refresh() {
		scrollToTop();
		listView.stateView.setState(2);
		onPullDownToRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 滚动到列表顶部
	 */
	public void scrollToTop() {
		listView.getRefreshableView().setSelection(0);
	}

	@Override
	public void onPullDownToRefresh() {
		// A pull while a load is running is ignored, so two responses never advance the page at
		// once.
		if (!isTaskRunning(hotLoader)) {
			// page resets before the task is built. The old rows are cleared only when page 1
			// comes back, so they stay visible during the refresh.
			page = 1;
			listView.setHasMore(true);

			hotLoader = new TopicListTask(this, page);
			hotLoader.setType(1);
			hotLoader.start(new String[0]);
		}
	}

	@Override
	public void onPullUpToRefresh() {
		if (!isTaskRunning(hotLoader)) {
			hotLoader = new TopicListTask(this, page);
			hotLoader.setType(1);
			hotLoader.start(new String[0]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View v, int position, long id) {
		Object item = listview.getAdapter().getItem(position);
		if (item instanceof TopicResponse.Topic) {
			TopicResponse.Topic comment = (TopicResponse.Topic) item;
			Navigator.openTopicDetail(comment, getActivity());
		}
	}

	@Override
	public void onLoaded(TopicResponse response, RequestStatus status) {
		listView.onRefreshComplete();

		// A failed request ends paging but keeps the rows already shown.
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

				// A null or empty page leaves page unchanged, so the next pull-up asks for the
				// same page number again.
				if (response.comms != null && !response.comms.isEmpty()) {
					List<Object> currentItems = adapter.getData();
					if (page == 1) {
						currentItems.clear();
						loadedIds.clear();
					}

					for (TopicResponse.Topic comment : response.comms) {
						// For example, with ids 1,2,3 shown, a page of 3,4 adds only 4.
						Integer id = comment.id;

						if (loadedIds.contains(id))
							continue;

						loadedIds.add(id);

						currentItems.add(comment);
					}

					adapter.notifyDataSetChanged();

					page++;
				}
			}
		}
	}
}
