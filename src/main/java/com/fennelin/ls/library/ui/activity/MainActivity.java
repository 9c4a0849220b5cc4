/*
 * Abstract activity that sets its layout and builds its views in onCreate through two subclass
 * hooks, and keeps a static flag that is raised from onStart until onStop.
 */
package com.fennelin.ls.library.ui.activity;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;

/**
 * 主界面基类。isActive 表示主界面正在前台（Launcher 据此决定是否留在锁屏）
 */
public abstract class MainActivity extends BaseActivity {
    /**
     * The flag is static and shared by every subclass; onStart and onResume set it, and onStop
     * clears it.
     */
    public static boolean isActive;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    // onPause 之后 Launcher 才 onResume，所以在 onStop 才清除
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }
}
