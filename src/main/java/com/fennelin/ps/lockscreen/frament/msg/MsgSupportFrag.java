/*
 * Lists SupportTopic entries in pages fetched by MsgService.getSupportList, and reuses one
 * SupportListCallback for every request. The loading flag is set before each request, and any load
 * asked for while it is set is dropped; this class never resets it. onSupportsLoaded replaces the
 * rows on page 1, appends on later pages, and increments page only when rows arrived. Clicking an
 * entry opens its topic detail. On destroy, under the conditions noted there, the stored support
 * count is set to 0.
 */
package com.fennelin.ps.lockscreen.frament.msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.api.social.msg.MsgService;
import com.fennelin.ls.common.module.bean.social.SupportListResponse;
import com.fennelin.ls.common.module.bean.social.SupportListResponse.SupportTopic;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.adapter.message.SupportListAdapter;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.widget.Counter;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgSupportFrag extends PluginBaseFragment
        implements AdapterView.OnItemClickListener, FennelinPullToRefreshListView.OnLoadListener {

    /**
     * Set only when the host activity implements Counter; every use checks it for null.
     */
    Counter callback;
    public AtomicInteger page = new AtomicInteger(1);
    FennelinPullToRefreshListView listView;

    public SupportListAdapter adapter;
    /**
     * Created once in the constructor and passed to every getSupportList call.
     */
    RequestCallback loadCallback;

    private List<SupportTopic> supports = new ArrayList<SupportTopic>();
    private MsgNewNum newNum = null;

    /**
     * -1 means no state has been saved.
     */
    private int savedState = -1;
    /**
     * With no task object to test, this flag records that the first refresh has run, so a rebuilt
     * view restores its saved state instead of reloading.
     */
    private boolean initialized;

    boolean loading;

    public MsgSupportFrag(){
        loadCallback = new SupportListCallback(this);
    }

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
        // The launching intent must carry extras; onDestroy reads newNum without a null check.
        newNum = (MsgNewNum) getActivity().getIntent().getExtras().getSerializable("newsNum");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_content_list_frag;
    }

    @Override
    protected void initViews() {
        if(listView != null){
            // On a repeat call, listView still holds the previous view, and its state is saved
            // before the view is replaced.
            savedState = listView.stateView.getState();
        }

        listView = (FennelinPullToRefreshListView) findView(R.id.msg_listview);
        listView.setOnLoadListener(this);
        adapter = new SupportListAdapter(getActivity(), supports);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            // Set before refresh, so even a dropped or failed first load counts as initialized.
            initialized = true;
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
        // While loading is set, both loadFirstPage and loadNextPage return without sending
        // anything.
        if(loading){
            return;
        }

        loading = true;
        page.set(1);
        listView.setLoading(true);
        new MsgService().getSupportList(page.get(), loadCallback);
    }

    @Override
    public void loadNextPage() {
        if(loading){
            return;
        }

        loading = true;
        // No reset here: page already points past the last page that returned rows.
        new MsgService().getSupportList(page.get(), loadCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开帖子内容
        SupportTopic st = (SupportTopic) parent.getAdapter().getItem(position);
        Navigator.openTopicDetail(st, getActivity());
    }

    public void onSupportsLoaded(SupportListResponse respones, RequestStatus status) {
        // A failed or non-OK response leaves the rows, the count and page unchanged.
        if (status != RequestStatus.OK || respones == null || !ResultCode.isOk(respones.status)) {
            return;
        }

        // A successful first page resets the Counter's support count to 0, even when the page is empty.
        if (page.get() == 1 && callback != null) {
            callback.setSupportNum(0);
        }
        List<SupportTopic> list = respones.supports;
        if (list == null || list.isEmpty()) {
            return;
        }

        List<SupportTopic> oldList = adapter.getList();
        // Page 1 replaces the rows; later pages append to them.
        if (page.get() == 1) {
            oldList.clear();
        }
        oldList.addAll(list);
        adapter.notifyDataSetChanged();

        page.incrementAndGet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears only the support unread count and keeps the notification count. This happens only
        // when a Counter host's getCurrentPage() is 2 and the launch intent reported unread supports.
        if (callback == null || callback.getCurrentPage() != 2) {
            return;
        }
        // 消除数目提示
        if (newNum.unReadSupportNum <= 0) {
            return;
        }
        MsgNumManager.getInstance().setUnreadNum(newNum.unReadNotificationNum, 0);
    }
}
