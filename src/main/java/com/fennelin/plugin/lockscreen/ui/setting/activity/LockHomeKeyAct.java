/*
 * Settings activity that guides the user through two steps. Each step is a HomeKeyItem with an
 * inflated view holding a tip image and a confirm button, listed through HomeKeyAdapter. Every
 * onResume reads the home state from HomeUtils and rewrites the buttons and texts. The clear
 * button opens the app settings through HomeUtils, and the home button starts a HOME intent. When
 * the activity was opened from the guide, message 21 is posted once it finishes for good.
 */
package com.fennelin.plugin.lockscreen.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.plugin.lockscreen.ui.lockscreen.adapter.HomeKeyAdapter;
import com.fennelin.plugin.lockscreen.util.HomeUtils;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Home键锁屏：第一步清除当前默认桌面，第二步按Home键选择本应用并设为默认
 */
public final class LockHomeKeyAct extends PluginBaseActivity implements View.OnClickListener {

    /**
     * 一个步骤：标题、说明和放在行内的内容
     */
    public static class HomeKeyItem {
        /**
         * Content view for the row, built by createStep with a tip image and a confirm button.
         */
        public View view;
        public String title;
        /**
         * Status text for the step, rewritten on every onResume before the adapter is refreshed.
         */
        public String contentTitle;
    }

    /**
     * Set in initView from the launching intent and read in onDestroy.
     */
    private boolean fromGuide;
    private TextView tipText;
    private Button clearButton;
    private Button homeButton;
    private HomeKeyItem clearStep;
    private HomeKeyItem homeStep;
    private HomeKeyAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_lock_home_key;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only the presence of the GUIDE_KEY extra matters, not its value.
        fromGuide = getIntent().getStringExtra("GUIDE_KEY") != null;
        ((TitleBarView) findViewById(R.id.title_bar)).setTitle("Home key lock");
        tipText = (TextView) findViewById(R.id.tip);

        // Needs at least two entries: index 0 is the clear step's tip image and index 1 the home
        // step's; fewer entries throw ArrayIndexOutOfBoundsException.
        int[] tips = AppConfig.getIntArray("HOME_KEY_TIP");
        clearStep = createStep("Clear the default home app", tips[0]);
        clearButton = (Button) clearStep.view.findViewById(R.id.btn_confirm);
        clearButton.setText("Open its settings");
        homeStep = createStep("Choose this app as home", tips[1]);
        homeButton = (Button) homeStep.view.findViewById(R.id.btn_confirm);
        homeButton.setText("Press HOME");

        List<HomeKeyItem> items = new ArrayList<HomeKeyItem>();
        items.add(clearStep);
        items.add(homeStep);
        adapter = new HomeKeyAdapter(this, items);
        ((ListView) findViewById(R.id.content_listview)).setAdapter(adapter);
    }

    private HomeKeyItem createStep(String title, int tipImg) {
        HomeKeyItem item = new HomeKeyItem();
        item.title = title;
        // Inflated without a parent, so the layout's root layout attributes are not applied.
        item.view = LayoutInflater.from(this).inflate(R.layout.plugin_lock_home_key_item_content, null);
        ((ImageView) item.view.findViewById(R.id.img)).setImageResource(tipImg);
        // Both steps share this activity as listener; onClick tells them apart by comparing
        // against the stored buttons.
        item.view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统设置或桌面选择回来时刷新步骤
        HomeUtils.HomeState state = HomeUtils.getHomeState(this);
        // The two states differ, so at most one button is enabled; after the user clears the
        // defaults the state is NO_DEFAULT, and only Press HOME works.
        clearButton.setEnabled(state == HomeUtils.HomeState.UNLOCKED);
        homeButton.setEnabled(state == HomeUtils.HomeState.NO_DEFAULT);
        // Every state except UNLOCKED marks the clear step as done.
        clearStep.contentTitle = state == HomeUtils.HomeState.UNLOCKED
                ? "Another home app is the default: tap Clear defaults in its settings" : "Done";
        homeStep.contentTitle = state == HomeUtils.HomeState.LOCKED
                ? "Done" : "Press HOME, pick this app and tap Always";
        // Only LOCKED marks the whole setup as complete.
        tipText.setText(state == HomeUtils.HomeState.LOCKED
                ? "The home key returns to the lock screen" : "Follow the steps to lock the home key");
        // Refreshing lets the list pick up the new contentTitle values.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            HomeUtils.openAppSettings(this);
        } else if (v == homeButton) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            // The home step text tells the user to pick this app and tap Always in what this
            // intent opens.
            startActivity(home);
        }
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 由引导页打开时，关闭后通知锁屏引导结束
        if (fromGuide && isFinishing()) {
            MessageBus.getInstance().post(new Message2(21, null));
        }
    }
}
