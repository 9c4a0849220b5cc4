/*
 * Shows the paged list of new replies, loaded by NewReplyTask. The page counter is shared with
 * PullResultHandler: loadFirstPage resets it to 1, onReplyLoaded replaces or appends rows and then
 * increments it, and loadNextPage requests whatever value it holds. Clicking a row marks that row
 * read, lowers the Counter host's count and opens TopicDetailFragment in FragmentContainerAct with
 * that single reply attached. When the fragment is destroyed and no row was clicked, MarkReadTask
 * asks the server to mark all replies read and then marks the local rows.
 */
package com.fennelin.ps.lockscreen.frament.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.NewReplyResponse;
import com.fennelin.ls.common.module.bean.social.NewReplyResponse.NewReply;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse.Reply;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.act.FragmentContainerAct;
import com.fennelin.ps.lockscreen.adapter.message.NotificationAdapter;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.frament.topic.TopicDetailFragment;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.task.ApiTask;
import com.fennelin.ps.lockscreen.task.msg.NewReplyTask;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.widget.Counter;
import com.fennelin.ps.lockscreen.widget.PullResultHandler;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgNotificationFrag extends PluginBaseFragment
        implements AdapterView.OnItemClickListener, NewReplyTask.ReplyCallback,
        FennelinPullToRefreshListView.OnLoadListener {

    /**
     * Set only when the host activity implements Counter; every use checks it for null.
     */
    Counter callback;
    /**
     * Next page to request; also handed to pullResultHandler.
     */
    public AtomicInteger page = new AtomicInteger(1);
    private FennelinPullToRefreshListView listView;

    public NotificationAdapter adapter;
    private NewReplyTask loadTask;
    private PullResultHandler pullResultHandler;

    private List<NewReply> replies = new ArrayList<NewReply>();
    /**
     * Set by any row click; onDestroy then skips the bulk mark-read.
     */
    private boolean hasClicked = false;
    private MsgNewNum newNum = null;

    /**
     * -1 means no state has been saved.
     */
    private int savedState = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Counter) {
            callback = (Counter) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; newNum is later read in onDestroy and
        // MarkReadTask without a null check.
        newNum = (MsgNewNum) getActivity().getIntent().getExtras().getSerializable("newsNum");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_content_list_frag;
    }

    @Override
    protected void initViews() {
        // On a repeat call, listView still holds the previous view, and its state is saved before
        // the view is replaced.
        if(listView != null){
            savedState = listView.stateView.getState();
        }

        listView = (FennelinPullToRefreshListView) findView(R.id.msg_listview);
        listView.setOnLoadListener(this);
        // The same replies list is passed on each call, so rebuilding the view keeps the loaded
        // rows.
        adapter = new NotificationAdapter(getActivity(), replies);
        pullResultHandler = new PullResultHandler(listView, page);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadTask is null only before the first load, so a rebuilt view restores its saved state
        // instead of loading again.
        if (loadTask == null) {
            refresh();
        }else if (savedState != -1) {
            listView.stateView.setState(savedState);
        }
    }

    public void refresh() {
        scrollToTop();
        listView.setHasMore(true);
        listView.stateView.setState(2);
        loadFirstPage();
    }

    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);

    }

    @Override
    public void loadFirstPage() {
        // If a load is already running, this returns and starts nothing.
        if (!isTaskRunning(loadTask)) {
            page.set(1);
            listView.setLoading(true);
            loadTask = new NewReplyTask(page.get(), this, pullResultHandler);
            loadTask.start(new String[0]);
        }
    }

    @Override
    public void loadNextPage() {
        if (!isTaskRunning(loadTask)) {
            // No reset here: page already points past the last page that returned rows.
            loadTask = new NewReplyTask(page.get(), this, pullResultHandler);
            loadTask.start(new String[0]);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hasClicked = true;
        NewReply nr = (NewReply) parent.getAdapter().getItem(position);
        // Only an unread row calls clearNotificationNum, so clicking the same row twice triggers
        // it once.
        if (!nr.isReaded()) {
            nr.setReaded();
            adapter.notifyDataSetChanged();
            // 改变消息数目
            if (callback != null) {
                callback.clearNotificationNum();
            }
        }

        // 转向评论，并拼接好相应对话
        Intent intent = new Intent(getActivity(), FragmentContainerAct.class);
        Bundle bundle = new Bundle();
        List<Reply> list = new ArrayList<TopicResponse.Reply>(1);
        list.add(nr.reply);
        // Replaces the comment's replies with a one-element list, so the detail screen receives
        // only this reply.
        nr.comm.replies = list;
        bundle.putSerializable("selectedComment", nr.comm);
        bundle.putInt("replyType", 1);
        bundle.putString("fragmentName", TopicDetailFragment.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onReplyLoaded(NewReplyResponse respones, RequestStatus status) {
        // A failed or non-OK response leaves the rows, the count and page unchanged.
        if (status == RequestStatus.OK && respones != null && ResultCode.isOk(respones.status)) {
            // 更新总的未读数
            if (callback != null) {
                callback.setNotificationNum(respones.reminderNum);
            }

            List<NewReply> list = respones.reminders;
            // An empty page does not advance page, so the next load asks for the same page again. An
            // empty first page still empties the list shown.
            if (list == null || list.isEmpty()) {
                if (page.get() == 1) {
                    adapter.getList().clear();
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            List<NewReply> oldList = adapter.getList();
            // Page 1 replaces the rows; later pages append to them.
            if (page.get() == 1) {
                oldList.clear();
            }
            oldList.addAll(list);
            adapter.notifyDataSetChanged();

            page.incrementAndGet();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once a reply has been opened, the bulk mark-read is skipped entirely.
        if (hasClicked) {
            return;
        }

        // The bulk mark-read runs only when a Counter host's getCurrentPage() is 1 and the launch intent
        // reported unread notifications.
        if (callback == null || callback.getCurrentPage() != 1 || newNum.unReadNotificationNum <= 0) {
            return;
        }

        new MarkReadTask().start(new String[0]);
    }

    /**
     * doInBackground sends the mark-read request through SocialApi, and onPostExecute passes the
     * response to handleResult, which updates the rows and counts.
     */
    class MarkReadTask extends ApiTask {

        private SocialApi model = new SocialApi();

        @Override
        protected Object doInBackground(Object[] params) {
            return requestInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((CommonResponse) result);
        }

        public MarkReadTask() {
        }

        protected CommonResponse requestInBackground(String... params) {
            return model.markRepliesRead();
        }

        protected void handleResult(CommonResponse respones) {
            // ApiTask's own onPostExecute runs first, before this handling.
            super.onPostExecute(respones);

            // A null response, or any status other than ResultCode.OK.code, leaves the rows and
            // counts unchanged.
            if(respones == null || respones.status != ResultCode.OK.code){
                return;
            }

            List<NewReply> allReplies = adapter.getList();
            if (allReplies == null || allReplies.isEmpty()) {
                return;
            }

            // clearNotificationNum runs once for each reply that was still unread; for example,
            // three unread rows give three calls.
            for (NewReply nr : allReplies) {
                if (nr.isReaded()) {
                    continue;
                }
                nr.setReaded();
                // 改变消息数目
                if (callback != null) {
                    callback.clearNotificationNum();
                }
            }
            adapter.notifyDataSetChanged();

            // 消除数目提示
            if (newNum.unReadNotificationNum <= 0) {
                return;
            }
            MsgNumManager.getInstance().setUnreadNum(0, newNum.unReadSupportNum);
        }
    }
}
