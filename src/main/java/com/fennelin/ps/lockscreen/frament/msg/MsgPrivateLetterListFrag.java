/*
 * Lists the user's private-letter conversations in pages loaded by PrivateLetterTask, and shares
 * the page counter with a PullResultHandler. refresh and loadFirstPage restart at page 1, while
 * loadNextPage requests the current value. onLettersLoaded replaces the rows on page 1, appends on
 * later pages, and increments page only when rows arrived. Clicking a conversation sets its unread
 * count to zero locally and opens the one-to-one chat with its user.
 */
package com.fennelin.ps.lockscreen.frament.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse;
import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse.PrivateLetter;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.adapter.message.PrivateLetterAdapter;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.msg.PrivateLetterTask;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.widget.PullResultHandler;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgPrivateLetterListFrag extends PluginBaseFragment
        implements AdapterView.OnItemClickListener, PrivateLetterTask.LetterCallback,
        FennelinPullToRefreshListView.OnLoadListener {

    public AtomicInteger page = new AtomicInteger(1);
    private FennelinPullToRefreshListView listView;
    private PrivateLetterTask loadTask;

    public PrivateLetterAdapter adapter;
    private PullResultHandler pager;
    private List<PrivateLetter> letters = new ArrayList<PrivateLetter>();
    /**
     * -1 means no state has been saved.
     */
    private int savedState = -1;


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
        // The same letters list is passed on each call, so rebuilding the view keeps the loaded
        // rows.
        adapter = new PrivateLetterAdapter(getActivity(), letters);
        pager = new PullResultHandler(listView, page);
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
        } else if (savedState != -1) {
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
            loadTask = new PrivateLetterTask(page.get(), this, pager);
            loadTask.start(new String[0]);
        }
    }

    @Override
    public void loadNextPage() {
        if (!isTaskRunning(loadTask)) {
            // No reset here: page already points past the last page that returned rows.
            loadTask = new PrivateLetterTask(page.get(), this, pager);
            loadTask.start(new String[0]);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrivateLetter pl = (PrivateLetter) parent.getAdapter().getItem(position);
        // Only the local row's count is cleared; no request is sent from here.
        pl.unReadCount = 0;
        adapter.notifyDataSetChanged();
        Navigator.openOneToOneChat(getActivity(), pl.user);
    }

    @Override
    public void onLettersLoaded(PrivateLetterResponse respones, RequestStatus status) {
        // A failed or non-OK response leaves the rows and page unchanged.
        if (status == RequestStatus.OK && respones != null && ResultCode.isOk(respones.status)) {
            List<PrivateLetter> list = respones.letters;
            // An empty result leaves the rows shown and page untouched, even on page 1.
            if (list == null || list.isEmpty()) {
                return;
            }

            List<PrivateLetter> oldList = adapter.getList();
            // Page 1 replaces the rows; later pages append to them.
            if (page.get() == 1) {
                oldList.clear();
            }

            oldList.addAll(list);

            adapter.notifyDataSetChanged();
            page.incrementAndGet();
        }

    }


}
