/*
 * Keeps the modules in the order they were added and forwards resume, pause and destroy to each
 * one. addModule inflates, attaches and initializes a module before recording it.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分区内容机制：每个模块的布局填进自己的分区，生命周期统一转发
 */
public class FlowManager {
    private final Activity activity;
    private final List<BaseBar> modules = new ArrayList<BaseBar>();

    public FlowManager(Activity activity) {
        this.activity = activity;
    }

    public void addModule(int zoneId, ViewGroup zone, BaseBar module, String flag) {
        // Inflating with the zone as parent but without attaching applies the zone's layout
        // params; addView then attaches the view exactly once.
        module.rootView = LayoutInflater.from(activity).inflate(module.getLayoutId(), zone, false);
        zone.addView(module.rootView);
        // Runs only after rootView is set, since the module's findViewById depends on it.
        module.initViews();
        modules.add(module);
    }

    public void resume() {
        for (BaseBar module : modules) {
            module.onResume();
        }
    }

    public void pause() {
        for (BaseBar module : modules) {
            module.onPause();
        }
    }

    public void destroy() {
        for (BaseBar module : modules) {
            module.onDestroy();
        }
        // Because of the clear, a later resume or pause reaches no module.
        modules.clear();
    }
}
