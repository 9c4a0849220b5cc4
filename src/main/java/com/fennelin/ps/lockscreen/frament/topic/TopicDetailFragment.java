package com.fennelin.ps.lockscreen.frament.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.ReplyListResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.adapter.MultiTypeAdapter;
import com.fennelin.ps.lockscreen.ui.comment.ReplyAdapter;
import com.fennelin.ps.lockscreen.ui.comment.TotalReplyAdapter;
import com.fennelin.ps.lockscreen.ui.comment.topic.TopicAdapter;
import com.fennelin.ps.lockscreen.bean.TotalReplyNum;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.reply.ReplyListTask;
import com.fennelin.ps.lockscreen.reply.ReplyPostTask;
import com.fennelin.ps.lockscreen.util.KeyboardUtil;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ProfileChecker;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Detail page for one topic. The items list keeps the topic at index 0 and the reply-count row at
 * index 1, with replies from index 2 on. Reply insertion and the floating count bar both depend on
 * that order.
 */
public class TopicDetailFragment extends PluginBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TotalReplyAdapter.ReplyButtonListener, ReplyListTask.ReplyListCallback, ReplyPostTask.ReplyPostCallback, FennelinPullToRefreshListView.OnRefreshListener {

	private List<Object> items = new ArrayList<Object>();
	private int page = 1;

	public MultiTypeAdapter adapter;
	private FennelinPullToRefreshListView listView;

	// 分页相关
	private ReplyListTask replyLoader;

	private TopicResponse.Topic topic;
	private boolean showReplyInput;

	private View totalCommentNum;
	private TextView commentNumText;
	private View replyOption;
	private EditText commentInput;
	private ReplyPostTask sendTask;
	private TopicResponse.Reply replyTo;
	private int replyType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle is read without a null check. The fragment must be created with
		// arguments holding the topic under "selectedComment", since topic.id and topic.replyNum
		// are used later.
		topic = (TopicResponse.Topic) bundle.getSerializable("selectedComment");
		replyType = bundle.getInt("replyType", 0);
		showReplyInput = bundle.getBoolean("SHOW_REPLY_INPUT", false);

		// add data, for introducing topic
		items.add(topic);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.topic_detail;
	}

	@Override
	public void initViews() {

		TitleBarView titleBar = (TitleBarView) findView(R.id.title);
		titleBar.setTitle(R.string.topic_content_page);
		titleBar.setLeftIcon(R.drawable.title_btn_back);

		listView = (FennelinPullToRefreshListView) findView(R.id.commentLv);
		listView.setOnRefreshListener(this);

		adapter = new MultiTypeAdapter(getActivity(), items);
		setupAdapters();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		commentInput = (EditText) findView(R.id.commmentTxt);

		replyOption = findView(R.id.replayOption);
		replyOption.setVisibility(View.GONE);

		findView(R.id.send).setOnClickListener(this);

		totalCommentNum = findView(R.id.totalCommentNum);
		totalCommentNum.setVisibility(View.GONE);
		commentNumText = (TextView) findView(R.id.commentNumStr);
		findView(R.id.replyBtn).setOnClickListener(this);

		if (showReplyInput)
			onReplyButtonClick();
	}

	private void setupAdapters() {
		TopicAdapter topicAdapter = new TopicAdapter(getActivity(), listView, items, adapter);
		topicAdapter.isTopicList = true;
		ReplyAdapter replyAdapter = new ReplyAdapter(getActivity(), adapter, items);
		TotalReplyAdapter totalReplyAdapter = new TotalReplyAdapter(getActivity(), adapter, items, this);
		adapter.addDelegate(topicAdapter);
		adapter.addDelegate(replyAdapter);
		adapter.addDelegate(totalReplyAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TotalReplyNum totalReplyNum = new TotalReplyNum();
		totalReplyNum.replyNum = topic.replyNum;
		commentNumText.setText(topic.replyNum + "条");
		// Added after the topic, so it sits at index 1, ahead of every reply.
		items.add(totalReplyNum);
		adapter.notifyDataSetChanged();

		listView.stateView.setState(2);

		// The first page uses the replyType from the arguments. Later pages in onPullUpToRefresh
		// pass 0.
		replyLoader = new ReplyListTask(this, topic.id, page, replyType);
		replyLoader.start(new String[0]);

	}

	public void hideReplyInput() {
		// Called from onPause, from a touch scroll and after a reply is sent. Only a visible input
		// is cleared and the keyboard hidden, so repeated calls do nothing.
		if (replyOption.getVisibility() != View.GONE) {
			commentInput.setText("");
			replyTo = null;
			replyOption.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideReplyInput();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String replyText = commentInput.getText().toString();
			// Empty text and text over 300 characters are refused before any request. A send while
			// the previous post is still running only shows a toast, so a double tap posts once.
			if (TextUtils.isEmpty(replyText))
				showToast("回复不能为空");
			else if (replyText.length() > 300)
				showToast("回复不能超过300字");
			else {
				if (isTaskRunning(sendTask))
					showToast("提交中");
				else {
					// replyTo is whatever the last reply-row click set. The bottom reply button
					// resets it to null.
					sendTask = new ReplyPostTask(getActivity(), replyText, this, topic, replyTo);
					sendTask.start(new String[0]);
				}
			}
			break;
		case R.id.replyBtn:
			onReplyButtonClick();
			break;

		}
	}

	private void showReplyInput() {
		replyOption.setVisibility(View.VISIBLE);
		KeyboardUtil.showKeyboard(commentInput, getActivity());
	}

	@Override
	public void onReplied(TopicResponse.Reply newReply) {
		// Index 2 is the first slot after the topic and the count row, so a new reply shows first
		// among the replies. With only those 2 rows present, appending lands at the same index.
		if (adapter.getCount() > 2)
			items.add(2, newReply);
		else
			items.add(newReply);
		adapter.notifyDataSetChanged();
		hideReplyInput();
	}

	@Override
	public void onLoaded(ReplyListResponse response) {
		listView.onRefreshComplete();

		// State and paging change only once the server reports no more. While hasMore is true, the
		// list keeps its current state.
		if (!BooleanUtil.isTrue(response.hasMore)) {
			listView.setHasMore(false);

			if (page == 1) {
				if (response.replies == null || response.replies.isEmpty())
					listView.stateView.setState(6);
				else
					listView.stateView.setState(4);
			} else {
				listView.stateView.setState(4);
			}
		}

		if (response.replies != null) {
			items.addAll(response.replies);

			// 服务器返回的数据可能重复的，这里去掉
			Set<Integer> replyIds = new HashSet<Integer>();
			Iterator<Object> iterator = items.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof TopicResponse.Reply) {
					TopicResponse.Reply reply = (TopicResponse.Reply) obj;
					if (replyIds.contains(reply.id)) {
						iterator.remove();
						continue;
					} else {
						replyIds.add(reply.id);
					}
				}
			}

			adapter.notifyDataSetChanged();
		}

		// The page advances even when replies is null.
		page++;
	}

	@Override
	public void onError(RequestStatus status) {
		listView.onRefreshComplete();

		// Any failed request ends paging and shows state 3.
		if (status != RequestStatus.OK) {
			listView.stateView.setState(3);
			listView.setHasMore(false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> listview, View v, int position, long id) {
		Object item = listview.getAdapter().getItem(position);
		if (item instanceof TopicResponse.Reply) {
			// Set before the profile check, so it stays set even when the check fails.
			replyTo = (TopicResponse.Reply) item;
			if (new ProfileChecker(this, 4, R.string.finish_msg_before_release_reply).check()) {
				showReplyInput();
				if (!TextUtils.isEmpty(replyTo.userName)) {
					String hint = "回复" + replyTo.userName + ":";
					commentInput.setHint(hint);
				}
			}
		} else if (item instanceof TopicResponse.Topic) {
			TopicResponse.Topic topic = (TopicResponse.Topic) item;
			if (topic.getFirstOriImg() != null)
				Navigator.openTopicImage(topic.getFirstOriImg(), getActivity());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			hideReplyInput();
			break;
		}
	}

	// 滚动列表时的浮窗，要求首条回复出现时才显示
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Positions 0 and 1 are the topic and the count row. The count bar shows only after both
		// have scrolled away.
		if (firstVisibleItem > 1) {
			totalCommentNum.setVisibility(View.VISIBLE);
		} else {
			totalCommentNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// nothing to reload; the pull just ends
		listView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh() {
		replyLoader = new ReplyListTask(this, topic.id, page, 0);
		replyLoader.start(new String[0]);
	}

	// 底部回复按钮点击
	@Override
	public void onReplyButtonClick() {
		if (new ProfileChecker(this, 0, R.string.finish_msg_before_release_reply).check()) {
			showReplyInput();
			commentInput.setHint("");
			// Cleared after showing the input, so the post has no reply target and a hint left by
			// an item click is removed.
			replyTo = null;
		}
	}

}
