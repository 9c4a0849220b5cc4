package com.fennelin.ps.lockscreen.frament.msg;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.ls.common.module.bean.social.SupportListResponse;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ps.lockscreen.request.RequestStatus;

/**
 * Holds the fragment and writes its list state, paging flag and loading flag directly.
 */
class SupportListCallback extends RequestCallback {
    final MsgSupportFrag fragment;

    SupportListCallback(MsgSupportFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.loading = false;
    }

    @Override
    public void onSuccess(Object data) {
        fragment.listView.onRefreshComplete();
        SupportListResponse resp = (SupportListResponse) data;

        // Paging ends once the server reports no further page.
        if (!BooleanUtil.isTrue(resp.hasMore)) {
            fragment.listView.setHasMore(false);

            // Only an empty first page gets state 6. A later empty page keeps the rows already shown,
            // so it gets state 4 like a non-empty page.
            if (fragment.page.get() == 1) {
                if (resp.supports == null || resp.supports.isEmpty()) {
                    fragment.listView.stateView.setState(6);
                } else {
                    fragment.listView.stateView.setState(4);
                }
            } else {
                fragment.listView.stateView.setState(4);
            }
        }

        fragment.onSupportsLoaded(resp, RequestStatus.OK);

    }

    @Override
    public void onError(DataChangeListener t) {
        fragment.listView.stateView.setState(3);
        fragment.listView.setHasMore(false);
    }
}
