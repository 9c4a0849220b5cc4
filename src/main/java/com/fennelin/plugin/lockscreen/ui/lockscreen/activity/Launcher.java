package com.fennelin.plugin.lockscreen.ui.lockscreen.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.fennelin.ls.library.ui.activity.MainActivity;
import com.fennelin.plugin.lockscreen.ui.setting.adapter.LauncherAdapter;
import com.fennelin.plugin.lockscreen.ui.setting.dialog.ChooserDialog;
import com.fennelin.plugin.lockscreen.util.HomeUtils;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.util.log.Logger;

import java.util.List;

public final class Launcher extends Activity {

    /**
     * The chooser on screen, replaced by the next one so resumes do not stack them.
     */
    private ChooserDialog chooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!MainActivity.isActive) {
            String launcherPkg = PrefsUtil.getString("LAUNCHER");
            String launcherActivity = PrefsUtil.getString("LAUNCHER_ACTIVITY");

            List<HomeUtils.AppInfo> launchers = HomeUtils.getLauncherApps(this);
            boolean existLauncher = false;
            for (HomeUtils.AppInfo info : launchers) {
                // Package names are trimmed before comparing; a saved package that matches none of
                // them leaves existLauncher false and forces the chooser.
                if (info.getPackageName().trim().equals(launcherPkg)) {
                    existLauncher = true;
                    break;
                }
            }

            // Only the package is checked against installed launchers; the activity name is used
            // as stored.
            if ((TextUtils.isEmpty(launcherPkg) && TextUtils.isEmpty(launcherActivity)) || !existLauncher) {
                showLauncherChooser();
            } else {
                Logger.debug("跳转到主页");
                HomeUtils.launchApp(this, launcherPkg, launcherActivity);
                // With false the task is moved back only if this activity is its root.
                moveTaskToBack(false);
            }
        } else {
            Logger.debug("页面销毁");
            finish();
        }
    }

    private void showLauncherChooser() {
        final ChooserDialog dialog = new ChooserDialog(this);
        if (chooser != null) {
            chooser.dismiss();
        }
        chooser = dialog;
        final List<HomeUtils.AppInfo> launchers = HomeUtils.getLauncherApps(this);
        ListView listView = new ListView(this);
        // Opaque dark grey dividers, one pixel high.
        int color = 0xff444444;
        listView.setDivider(new ColorDrawable(color));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new LauncherItemListener(this, launchers, dialog));
        listView.setAdapter(new LauncherAdapter(this, launchers));

        dialog.setTitleText("请选择您正在使用的桌面");
        dialog.setContentView(listView);
        dialog.initWindow();
        dialog.show();
    }

}
