/*
 * Abstract lock screen module. The subclass names its layout, and FlowManager inflates it into
 * rootView. Only after that may initViews and findViewById run, because findViewById reads
 * rootView.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 锁屏上的一个模块。布局由 FlowManager.addModule 填进分区，之后才调用 initViews
 */
public abstract class BaseBar {
    Activity activity;
    Bundle savedInstanceState;
    View rootView;

    public BaseBar(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    public Activity getActivity() {
        return activity;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Lifecycle hooks that FlowManager forwards; they do nothing unless a subclass overrides them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
