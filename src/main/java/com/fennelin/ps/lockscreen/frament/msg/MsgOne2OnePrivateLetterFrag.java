/*
 * Shows a one-to-one chat with the user passed in the userInfo argument, loaded in pages by
 * One2OneChatTask. A pull-up reloads page 1, and a pull-down fetches the page held in page;
 * onLettersLoaded advances page after each non-empty result. Each response is inserted reversed:
 * page 1 fills from the bottom and scrolls to the end, while later pages go above the existing
 * rows. addLetter appends a single letter at the bottom, and a long press copies a letter's text
 * to the clipboard.
 */
package com.fennelin.ps.lockscreen.frament.msg;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.adapter.message.ChatAdapter;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.msg.One2OneChatTask;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgOne2OnePrivateLetterFrag extends PluginBaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, One2OneChatTask.ChatCallback,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    public AtomicInteger page = new AtomicInteger(1);
    private One2OneChatTask loadTask;
    private PullToRefreshListView listView;

    public ChatAdapter adapter;
    private List<One2OneChatResponse.OneLetter> letters = new ArrayList<One2OneChatResponse.OneLetter>();
    private UserInfo userInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a UserInfo under userInfo; every load uses its userId.
        userInfo = (UserInfo) getArguments().getSerializable("userInfo");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.msg_one2one_letter_list_frag;
    }

    @Override
    protected void initViews() {
        listView = (PullToRefreshListView) findView(R.id.msg_listview);
        listView.setOnRefreshListener(this);
        adapter = new ChatAdapter(getActivity(), letters, userInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first creation loads. onPullUpToRefresh(null) sets page to 1 and starts the request.
        if (loadTask == null) {
            onPullUpToRefresh(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLettersLoaded(One2OneChatResponse respones, RequestStatus status) {
        // The refresh indicator is stopped first, whatever the outcome.
        listView.onRefreshComplete();
        if (status != RequestStatus.OK || respones == null || !ResultCode.isOk(respones.status)) {
            // On failure a toast is shown, and both the rows and page stay as they were.
            ToastUtil.showResponse("获取失败", status, getActivity(), respones);
            return;
        }

        List<One2OneChatResponse.OneLetter> list = respones.letters;
        // An empty result leaves the rows and page unchanged, even on page 1.
        if (list == null || list.isEmpty()) {
            return;
        }

        List<One2OneChatResponse.OneLetter> oldList = adapter.getList();
        if (page.get() == 1) {
            oldList.clear();
        }

        // 反转以匹配聊天窗口
        for (int i = list.size() - 1; i >= 0; i--) {
            // Walks from the last index down to 0. For example, a response of [a, b, c] is
            // added as c, b, a: after the rows for page 1, above them for an older page.
            One2OneChatResponse.OneLetter letter = list.get(i);
            // For an older page of three letters, i=2 goes to index 0, i=1 to 1 and i=0 to 2, so
            // the rows already shown move down by three.
            oldList.add(page.get() == 1 ? oldList.size() : list.size() - 1 - i, letter);
        }

        adapter.notifyDataSetChanged();
        // Only the first page scrolls to the newest letter.
        if (page.get() == 1) {
            scrollToBottom();
        }

        page.incrementAndGet();

    }

    private void scrollToBottom() {
        listView.getRefreshableView().setSelection(adapter.getCount() - 1);
    }

    public void addLetter(One2OneChatResponse.OneLetter letter) {
        // Appended at the end, where page 1 placed the newest letter, and not sent anywhere from
        // here.
        adapter.getList().add(letter);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page held in page: 2 after page 1 has loaded, and one more after each
        // further non-empty result.
        loadTask = new One2OneChatTask(page.get(), this, userInfo.userId);
        loadTask.start(new String[0]);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to 1 so that onLettersLoaded clears the list and scrolls to the bottom.
        page.set(1);
        loadTask = new One2OneChatTask(page.get(), this, userInfo.userId);
        loadTask.start(new String[0]);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        One2OneChatResponse.OneLetter letter = (One2OneChatResponse.OneLetter) parent.getAdapter().getItem(position);
        // Below Honeycomb only android.text.ClipboardManager exists; from Honeycomb on, the text
        // goes in through ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(letter.content);
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("", letter.content);
            cmb.setPrimaryClip(clip);
        }
        showToast("已复制到剪贴板");
        // Returning true consumes the long press.
        return true;
    }

}
