/*
 * Stores the tapped launcher's package and activity under the LAUNCHER and LAUNCHER_ACTIVITY keys
 * that Launcher reads on resume, then closes both the chooser and Launcher.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.activity;

import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.ui.setting.dialog.ChooserDialog;
import com.fennelin.plugin.lockscreen.util.HomeUtils;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;

import java.util.List;

class LauncherItemListener implements AdapterView.OnItemClickListener {
    final Launcher launcher;
    final List<HomeUtils.AppInfo> items;
    final ChooserDialog dialog;

    LauncherItemListener(Launcher launcher, List<HomeUtils.AppInfo> items, ChooserDialog dialog) {
        this.launcher = launcher;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list given to LauncherAdapter, so the saved entry is the row
        // that was tapped.
        HomeUtils.AppInfo info = items.get(position);
        PrefsUtil.putString("LAUNCHER", info.getPackageName());
        PrefsUtil.putString("LAUNCHER_ACTIVITY", info.getActivityName());
        dialog.dismiss();
        // Launcher is finished rather than resumed, so the saved pick is used the next time it
        // starts.
        launcher.finish();
    }
}
