/*
 * Settings screen of the lock screen plugin. initView copies the stored OPEN_LOCK_SCREEN and
 * SHOW_BLUR_IMG flags into the selected state of two icons, and onClick flips that selected state
 * and writes it back, so each icon always shows the current switch value. The screen-timeout list
 * is built from two parallel resource arrays, labels and values, matched by index. The adapter
 * asks isSelected for every row, and that call reads the system setting afresh each time. A pick
 * writes the system value and then redraws the label and the check mark.
 */
package com.fennelin.plugin.lockscreen.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.plugin.lockscreen.service.CoreService;
import com.fennelin.plugin.lockscreen.ui.zxing.CameraActivity;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.ps.lockscreen.adapter.LockTimeAdapter;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.util.Arrays;

/**
 * 工具箱：锁屏开关、模糊背景开关、锁屏时间、Home键锁屏和扫一扫。关闭时通知锁屏（消息 9）
 */
public final class SettingActivity extends PluginBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LockTimeAdapter.SelectChecker {

    /**
     * The icon's selected state is the switch value: onClick negates it rather than reading the
     * preference again.
     */
    private View openLockIcon;
    private View showBlurIcon;
    private TextView lockTimeText;
    private ListView lockTimeList;
    private LockTimeAdapter lockTimeAdapter;
    /**
     * lockTimes and lockTimeValues are parallel, so entry i of one labels entry i of the other;
     * the two arrays must have the same length or an index found in one can overrun the other.
     */
    private String[] lockTimes;
    private int[] lockTimeValues;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_toolset;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.toolset_close).setOnClickListener(this);
        findViewById(R.id.toolset_rb_scan).setOnClickListener(this);
        findViewById(R.id.open_lock_screen_option).setOnClickListener(this);
        findViewById(R.id.show_blur_img).setOnClickListener(this);
        findViewById(R.id.lockTime).setOnClickListener(this);
        findViewById(R.id.home_sys_lockscreen).setOnClickListener(this);

        openLockIcon = findViewById(R.id.open_lock_screen_iv);
        // Both switches count as on when nothing has been stored yet.
        openLockIcon.setSelected(PrefsUtil.getBoolean("OPEN_LOCK_SCREEN", true));
        showBlurIcon = findViewById(R.id.show_blur_img_iv);
        showBlurIcon.setSelected(PrefsUtil.getBoolean("SHOW_BLUR_IMG", true));

        lockTimes = getResources().getStringArray(R.array.screen_timeout_entries);
        lockTimeValues = getResources().getIntArray(R.array.screen_timeout_values);
        lockTimeText = (TextView) findViewById(R.id.lockTime);
        lockTimeList = (ListView) findViewById(R.id.lockTimeLv);
        lockTimeAdapter = new LockTimeAdapter(this, Arrays.asList(lockTimes), this);
        lockTimeList.setAdapter(lockTimeAdapter);
        lockTimeList.setOnItemClickListener(this);
        // For example, a system timeout of 30000 that sits at index 1 of the values shows the
        // label at index 1; a timeout not in the list leaves only the prefix.
        int selected = getLockTimeIndex();
        lockTimeText.setText("Screen timeout: " + (selected >= 0 ? lockTimes[selected] : ""));
    }

    /**
     * 当前系统灭屏时间在列表中的位置，不在列表中时为 -1
     */
    private int getLockTimeIndex() {
        // SCREEN_OFF_TIMEOUT is in milliseconds; -1 is returned when the setting is absent and
        // matches a row only if the array itself holds -1.
        int timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        // Linear scan where the first match wins, so if a value appears twice the earlier row is
        // chosen.
        for (int i = 0; i < lockTimeValues.length; i++) {
            if (lockTimeValues[i] == timeout) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isSelected(int pos) {
        // Called once per row by the adapter, so each redraw of an n-row list reads the system
        // setting n times.
        return pos == getLockTimeIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On a SecurityException the label, list and check mark stay as they were, and the user
        // must pick again after granting the permission.
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    lockTimeValues[position]);
        } catch (SecurityException e) {
            // 需用户允许修改系统设置
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
            return;
        }
        lockTimeText.setText("Screen timeout: " + lockTimes[position]);
        // The adapter is refreshed so isSelected reads the newly written value and the check mark
        // moves; the list then collapses.
        lockTimeAdapter.notifyDataSetChanged();
        lockTimeList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolset_close) {
            onBackAction();
        } else if (id == R.id.toolset_rb_scan) {
            startActivity(new Intent(this, CameraActivity.class));
        } else if (id == R.id.open_lock_screen_option) {
            boolean open = !openLockIcon.isSelected();
            PrefsUtil.putBoolean("OPEN_LOCK_SCREEN", open);
            openLockIcon.setSelected(open);
            // Turning the switch off only stores the flag; nothing is stopped here.
            if (open) {
                // CoreService 随即启动 KeyguardService
                startService(new Intent(this, CoreService.class));
            }
        } else if (id == R.id.show_blur_img) {
            boolean show = !showBlurIcon.isSelected();
            PrefsUtil.putBoolean("SHOW_BLUR_IMG", show);
            showBlurIcon.setSelected(show);
            if (!show) {
                // 锁屏进入画廊，隐藏内容；再打开时下次灭屏恢复
                MessageBus.getInstance().post(new Message2(12, null));
            }
        } else if (id == R.id.lockTime) {
            // Tapping the label shows or hides the list.
            lockTimeList.setVisibility(lockTimeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.home_sys_lockscreen) {
            startActivity(new Intent(this, LockHomeKeyAct.class));
        }
    }

    @Override
    public void onBackAction() {
        // The message is posted before finish, and overridePendingTransition must follow finish to
        // replace the default exit animation.
        MessageBus.getInstance().post(new Message2(9, null));
        finish();
        overridePendingTransition(R.anim.plugin_anim_none, R.anim.plugin_anim_bottom_out);
    }
}
