/*
 * Shows a user's profile page as one pull-to-refresh list: a header item followed either by that
 * user's topics or by their detailed info. onCreate decides whether the profile is the logged-in
 * user's and builds the UserCenterInfo header. onActivityCreated loads the first topic page and,
 * for another user whose info is incomplete, starts fetching it. adapter.state selects the tab: 0
 * rebuilds items from the header plus the cached topics, and 1 shows the header plus the UserInfo.
 * The user-info callbacks reach the fragment through a WeakReference, clear the loading flags,
 * dismiss the progress dialog and merge the result.
 */
package com.fennelin.ps.lockscreen.frament;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.ls.common.module.ImgDataListener;
import com.fennelin.ls.common.module.UserInfoRequestCallback;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.act.SelectOneImgAct;
import com.fennelin.ps.lockscreen.adapter.LockScreenListAdapter;
import com.fennelin.ps.lockscreen.userinfo.adapter.UserInfoItemAdapter;
import com.fennelin.ps.lockscreen.bean.UserCenterInfo;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.topic.TopicListTask;
import com.fennelin.ps.lockscreen.util.CityUtil;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCenterFragment extends PluginBaseFragment implements AdapterView.OnItemClickListener, UserInfoItemAdapter.TopicActionListener, TopicListTask.TopicListCallback, FennelinPullToRefreshListView.OnRefreshListener {
    private FennelinPullToRefreshListView listView;
    public LockScreenListAdapter adapter;
    UserCenterInfo userCenterInfo;

    /**
     * The next topic page to request. It restarts at 1 in loadFirstPage and advances only after a
     * page with topics arrives.
     */
    public int page = 1;
    /**
     * hasMore and emptyState keep the last load's outcome so onTopicClick can restore the footer
     * and state view after the info tab replaced them.
     */
    private boolean hasMore;
    private int emptyState;
    private UserInfo currentUser;
    boolean isSelf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "userInfo" argument must be present. Its city is trimmed in place before the object
        // is used.
        UserInfo user = (UserInfo) getArguments().getSerializable("userInfo");
        user.city = CityUtil.trimCitySuffix(user.city);
        userCenterInfo = new UserCenterInfo();
        currentUser = UserManager.getInstance().getUserInfo();
        // The profile counts as the user's own if either the udid or the userId matches;
        // currentUser and its udid must be non-null.
        isSelf = currentUser.udid.equals(user.udid) || currentUser.userId == user.userId;
        if (isSelf) {
            userCenterInfo.userInfo = currentUser;
        } else {
            userCenterInfo.userInfo = user;
        }
        // The header is always the first item; every rebuild of items adds it again first.
        items.add(userCenterInfo);
        fromChat = getArguments().getBoolean("preActIsChat", false);
    }

    private List<Object> items = new ArrayList<Object>();
    /**
     * Caches every topic loaded so far, across pages, so switching back from the info tab needs no
     * refetch.
     */
    private List<Object> topics = new ArrayList<Object>();
    boolean fromChat;

    @Override
    protected int getLayoutId() {
        return R.layout.user_center;
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = (TitleBarView) findView(R.id.title);
        titleBarView.setTitle(R.string.user_center);
        titleBarView.setLeftIcon(R.drawable.title_btn_back);
        if (!isSelf) {
            titleBarView.setRightIcon(R.drawable.user_center_btn_chat);
        }
        titleBarView.setListener(titleClickListener);

        listView = (FennelinPullToRefreshListView) findView(R.id.commentLv);
        listView.setOnRefreshListener(this);
        // The adapter receives items and isSelf, so changes to items show after
        // notifyDataSetChanged.
        adapter = new LockScreenListAdapter(getActivity(), listView, items, this, isSelf);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    View.OnClickListener titleClickListener = new UserCenterClickListener(this);

    /**
     * The fragment keeps each running callback object in these fields until it finishes; the
     * callbacks reach back only through a WeakReference.
     */
    private UserInfoRequestCallback userInfoTask;
    /**
     * True while a user-info request runs. onInfoClick uses it to wait for that request instead of
     * starting another.
     */
    boolean loadingUserInfo;
    private ImgDataListener userInfoTaskCallback;
    /**
     * Set only after a successful merge in applyUserInfo, so a failed load is retried on the next
     * tap on the info tab.
     */
    private boolean userInfoLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
        if (!isSelf) {
            UserInfo info = userCenterInfo.userInfo;
            // Only another user's profile with missing values triggers this early load; it uses
            // loadUserInfo, while onInfoClick uses requestUserInfo.
            if (!info.hasAllVal()) {
                userInfoTask = new UserInfoCallback(this);
                loadingUserInfo = true;
                UserManager.getInstance().loadUserInfo(info.udid, info.userId, userInfoTask);

            }
        }
    }


    /**
     * Callback for the early load from onActivityCreated.
     */
    static class UserInfoCallback implements UserInfoRequestCallback {
        WeakReference<UserCenterFragment> fragmentReference;

        UserInfoCallback(UserCenterFragment fragment) {
            this.fragmentReference = new WeakReference<UserCenterFragment>(fragment);
        }

        @Override
        public void requestFinished(UserInfo userInfo) {
            UserCenterFragment fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.loadingUserInfo = false;
                fragment.userInfoTask = null;
                // progressDialog exists only if the info tab was opened while this load was
                // running; see onInfoClick.
                if (fragment.progressDialog != null && !fragment.destroyed) {
                    fragment.progressDialog.dismiss();
                }
                // Unlike the dialog dismissal, the merge runs whether or not the fragment is
                // destroyed.
                fragment.applyUserInfo(userInfo);
            }

        }
    }

    /**
     * Ignores a null response or a failing status, leaving userInfoLoaded false. Otherwise it
     * copies the fields into the header's existing UserInfo, which is also the object the info tab
     * lists, so a single notifyDataSetChanged refreshes both.
     */
    private void applyUserInfo(UserInfo info) {
        if (info != null && ResultCode.isOk(info.status)) {
            userCenterInfo.userInfo.updateAllField(info);
            adapter.notifyDataSetChanged();
            userInfoLoaded = true;
        }
    }

    /**
     * Callback for the request started by onInfoClick.
     */
    private static class UserInfoLoadCallback implements ImgDataListener {

        WeakReference<UserCenterFragment> fragmentReference;

        UserInfoLoadCallback(UserCenterFragment fragment) {
            this.fragmentReference = new WeakReference<UserCenterFragment>(fragment);
        }

        @Override
        public void loadFinished(Object userInfo) {
            UserCenterFragment fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.loadingUserInfo = false;
                fragment.userInfoTaskCallback = null;
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                }
                // The dialog is handled whether or not the activity lives, but data is applied
                // only while it does, and the info view is rebuilt only while it is shown.
                if (!fragment.destroyed) {
                    fragment.applyUserInfo((UserInfo) userInfo);
                    // Rebuilds the list only if the info tab is still selected; if the user has
                    // switched back to topics, that list is left alone.
                    if (fragment.adapter.state == 1) {
                        fragment.showHeaderOnly();
                    }
                }
            }
        }

        @Override
        public void loadFaile() {
            UserCenterFragment fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.loadingUserInfo = false;
                fragment.userInfoTaskCallback = null;
                if (fragment.progressDialog != null) {
                    if (!fragment.destroyed) {
                        fragment.progressDialog.dismiss();
                    }
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the user's own profile, the header's UserInfo takes whatever UserManager holds on
        // every resume.
        if (isSelf) {
            userCenterInfo.userInfo.updateAllField(UserManager.getInstance().getUserInfo());
            adapter.notifyDataSetChanged();
        }
    }

    private TopicListTask topicListTask;

    /**
     * Does nothing while a topic load is running. Otherwise it resets page to 1, re-enables
     * loading more, puts the state view in state 2, and requests list type 2 for this profile's
     * userId and udid.
     */
    public void loadFirstPage() {
        if (!isTaskRunning(topicListTask)) {
            page = 1;
            listView.setHasMore(true);
            listView.stateView.setState(2);
            topicListTask = new TopicListTask(this, page, 2, userCenterInfo.userInfo.userId, userCenterInfo.userInfo.udid);
            topicListTask.start(new String[0]);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        //moment no refresh
    }

    /**
     * Requests page, which onLoaded has already advanced past the last page that contained topics.
     */
    @Override
    public void onPullUpToRefresh() {
        if (!isTaskRunning(topicListTask)) {
            topicListTask = new TopicListTask(this, page, 2, userCenterInfo.userInfo.userId, userCenterInfo.userInfo.udid);
            topicListTask.start(new String[0]);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof TopicResponse.Topic) {
            Navigator.openTopicDetail((TopicResponse.Topic) object, getActivity());
        }
    }

    /**
     * Acts only when switching from another tab. It restores the state view and footer from the
     * last load and rebuilds items as the header plus the cached topics.
     */
    @Override
    public void onTopicClick() {
        if (adapter.state != 0) {
            adapter.state = 0;
            listView.stateView.setState(emptyState);
            listView.setHasMore(hasMore);
            items.clear();
            items.add(userCenterInfo);
            // On the user's own profile, topics flagged isDeleted are removed from the cache and
            // the topic count drops by one each. For example, 10 cached topics with 2 flagged
            // leave 8 and lower topicNum by 2.
            if (isSelf) {
                // drop topics that were marked as deleted
                Iterator<Object> iterator = topics.iterator();
                // Iterator.remove avoids the ConcurrentModificationException that removing through
                // the list during this loop would throw.
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (object instanceof TopicResponse.Topic) {
                        if (((TopicResponse.Topic) object).isDeleted) {
                            iterator.remove();
                            userCenterInfo.topicNum--;
                        }
                    }
                }
            }
            items.addAll(topics);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created lazily by onInfoClick and dismissed by the user-info callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * Switches to the info tab and shows the header and info at once. For another user whose info
     * is not yet loaded, it either waits on the running early load behind a progress dialog or
     * starts requestUserInfo.
     */
    @Override
    public void onInfoClick() {
        if (adapter.state != 1) {
            adapter.state = 1;
            showHeaderOnly();

            if (!isSelf && !userInfoLoaded) {
                if (loadingUserInfo) {
                    if (progressDialog == null) {
                        // Indeterminate and not cancelable. It is shown only when waiting on a
                        // load already in progress.
                        progressDialog = ProgressDialog.show(context, "", "获取中...", true, false);
                    }
                    return;
                }
                loadingUserInfo = true;
                UserInfo info = userCenterInfo.userInfo;
                userInfoTaskCallback = new UserInfoLoadCallback(this);
                UserManager.getInstance().requestUserInfo(info.udid, info.userId, userInfoTaskCallback);
            }
        }
    }

    /**
     * Sets items to exactly the header and its UserInfo, turns off loading more, and puts the
     * state view in state 0.
     */
    private void showHeaderOnly() {
        items.clear();
        items.add(userCenterInfo);
        items.add(userCenterInfo.userInfo);
        listView.setHasMore(false);
        listView.stateView.setState(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Request code matched in onActivityResult to recognize the background-image pick.
     */
    private static int REQUEST_CODE_PICK_BG = 0;

    @Override
    public void onBackgroundClick() {
        Intent intent = new Intent(getActivity(), SelectOneImgAct.class);
        Bundle bundle = new Bundle();
        // The picker activity receives "getImgType" 1 in its extras.
        bundle.putInt("getImgType", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_PICK_BG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with this request code is handled. Any exception, including a missing
        // data intent or a missing "cutFilePath" extra, is printed and the background is left
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == REQUEST_CODE_PICK_BG) {
                    String cutFilePath = data.getExtras().getString("cutFilePath");
                    File bgFile = new File(userCenterInfo.getBgImgPath());
                    // Makes sure the target file exists before the copy; it returns false without
                    // failing when the file is already there.
                    bgFile.createNewFile();
                    StorageUtil.copyFile(getActivity(), bgFile, new File(cutFilePath));
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The refresh indicator is stopped first, so it ends on every outcome.
     */
    @Override
    public void onLoaded(TopicResponse response, RequestStatus status) {
        listView.onRefreshComplete();

        // A failed request while the adapter is idle shows error state 3 and stops further
        // loading. A failed request while it is not idle, or an OK request whose status is not ok,
        // changes nothing.
        if (status != RequestStatus.OK && adapter.isIdle()) {
            listView.stateView.setState(3);
            listView.setHasMore(false);
            return;
        }

        if (status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
            hasMore = BooleanUtil.isTrue(response.hasMore);
            if (!hasMore) {
                listView.setHasMore(false);
                // A first page with no topics gives state 6, and a later last page gives state 4.
                // For example, page 1 with an empty comms list stores 6, and page 3 with hasMore
                // false stores 4.
                if (page == 1 && (response.comms == null || response.comms.isEmpty())) {
                    emptyState = 6;
                } else {
                    emptyState = 4;
                }
                if (adapter.isIdle()) {
                    listView.stateView.setState(emptyState);
                }
            }

            // A reported count of 0 is replaced by the size of this page; for example, 0 with five
            // comms becomes 5.
            if (response.topicNum == 0 && response.comms != null) {
                response.topicNum = response.comms.size();
            }
            userCenterInfo.topicNum = response.topicNum;

            // An empty page leaves page unchanged, so the next pull-up asks for the same page
            // again.
            if (response.comms != null && !response.comms.isEmpty()) {
                if (adapter.isIdle()) {
                    // Topics go into the visible list only while adapter.isIdle() is true, but
                    // they are always cached in topics.
                    adapter.getList().addAll(response.comms);
                    adapter.notifyDataSetChanged();
                }
                topics.addAll(response.comms);
                page++;
            }
        }
    }
}
