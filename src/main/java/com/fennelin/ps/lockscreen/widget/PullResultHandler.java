/*
 * Updates a pull-to-refresh list after a page request: it stops the refresh animation, then sets
 * the state view and whether more pages remain from the status and the response. pageCounter holds
 * the caller's current page and is read here only to tell the first page apart.
 */
package com.fennelin.ps.lockscreen.widget;

import com.fennelin.ls.common.util.BooleanUtil;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.concurrent.atomic.AtomicInteger;

public class PullResultHandler {

    private FennelinPullToRefreshListView listView;

    private AtomicInteger pageCounter;

    public PullResultHandler(FennelinPullToRefreshListView listView, AtomicInteger pageCounter) {
        this.listView = listView;
        this.pageCounter = pageCounter;
    }

    public void handleResult(Object result, RequestStatus status) {
        listView.onRefreshComplete();
        // Any failure sets state 3 and stops paging, whatever the result holds.
        if (status != RequestStatus.OK) {
            listView.stateView.setState(3);
            listView.setHasMore(false);
        } else if (result instanceof CommonResponse) {
            CommonResponse response = (CommonResponse) result;
            // Nothing more changes while more pages remain or the result code is not OK; on the
            // last page an empty first page shows state 6 and any other case state 4.
            if (status == RequestStatus.OK && result != null && ResultCode.isOk(response.status)
                    && !BooleanUtil.isTrue(response.hasMore)) {
                listView.setHasMore(false);
                if (pageCounter.get() == 1 && !response.hasResult()) {
                    listView.stateView.setState(6);
                } else {
                    listView.stateView.setState(4);
                }
            }
        }
    }
}
