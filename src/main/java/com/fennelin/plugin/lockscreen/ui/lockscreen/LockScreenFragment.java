/*
 * Lock-screen page that builds three modules (image carousel, content bar and summary bar),
 * registers them with a FlowManager and passes its resume, pause and destroy on to it. Message-bus
 * events reach a LockScreenListener, which reads and changes this fragment's package-private
 * fields and calls its methods, so those fields are state shared by the two classes. canFlow is
 * false while the gallery is open. Each open method (settings, guide, unlock) leaves the gallery
 * while another screen is in front, and its matching return method re-enters it.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.service.CoreService;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.GuidePageAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.controller.FirstBarController;
import com.fennelin.plugin.lockscreen.ui.lockscreen.controller.GuideController;
import com.fennelin.plugin.lockscreen.ui.lockscreen.bar.ContentBar;
import com.fennelin.plugin.lockscreen.ui.lockscreen.bar.FlowManager;
import com.fennelin.plugin.lockscreen.ui.lockscreen.bar.ImageFlow;
import com.fennelin.plugin.lockscreen.ui.lockscreen.bar.SummaryBar;
import com.fennelin.plugin.lockscreen.ui.setting.activity.SettingActivity;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.event.MessageListener;

/**
 * 锁屏视界页
 */
public class LockScreenFragment extends PluginBaseFragment {

    /**
     * The listener sets this bar's visibility directly, while firstBarController hides and shows
     * it around settings, the guide and unlock.
     */
    View firstBar;
    /**
     * 锁屏图片轮播
     */
    ImageFlow imageFlow;
    /**
     * 时间栏
     */
    ContentBar contentBar;
    /**
     * 分区内容机制
     */
    SummaryBar summaryBar;
    /**
     * 是否可以开启壁纸画廊
     */
    boolean canFlow = true;
    /**
     * 流管理器
     */
    private FlowManager flowManager;
    /**
     * 引导控制
     */
    GuideController guideController;
    /**
     * Stays false until the first onResume, so the time is refreshed only on later resumes and not
     * on the first one after the views are built.
     */
    private boolean resumed;
    private FirstBarController firstBarController;
    /**
     * Created as the fragment is constructed, so the same instance is passed to every register and
     * unregister call.
     */
    MessageListener eventListener = new LockScreenListener(this); // 事件响应需要容器

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_lockscreen;
    }

    @Override
    protected void initViews() {
        startServiceClass(CoreService.class);
        View vGuideLine = findView(R.id.guide_vertical);
        View hGuideLine = findView(R.id.guide_horizontal);
        // Both guide lines must exist in the layout before the controller is built; the listener
        // drives it through codes 12, 16 and 22 to 25.
        guideController = new GuideController(hGuideLine, vGuideLine);
        // 设置图片轮播
        flowManager = new FlowManager(getActivity());
        imageFlow = new ImageFlow(getActivity(), null);
        View imgFlowZone = findView(R.id.lockscreen_imgflow);
        // Each module is added with its container id, the container view and a flag string.
        flowManager.addModule(R.id.lockscreen_imgflow, (ViewGroup) imgFlowZone,
                imageFlow, "FLAG_IMGFLOW");

        // 设置内容
        contentBar = new ContentBar(getActivity(), null);
        View contentZone = findView(R.id.lockscreen_contentbar);
        flowManager.addModule(R.id.lockscreen_contentbar, (ViewGroup) contentZone,
                contentBar, "FLAG_CONTENT");

        summaryBar = new SummaryBar(getActivity(), null);
        View summaryZone = findView(R.id.lockscreen_summary);
        flowManager.addModule(R.id.lockscreen_summary, (ViewGroup) summaryZone,
                summaryBar, "FLAG_SUMMARY");
        // The summary starts hidden; code 6 shows it with an image, and codes 2, 3, 7, 16 and 39
        // hide it again.
        summaryBar.hide();

        firstBar = findView(R.id.lockscreen_firstbar);
        firstBarController = new FirstBarController(firstBar);
        // Registration comes last, after every field the listener touches is assigned, so a
        // message arriving after this point finds every module set.
        registerEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flow manager resumes before the time refresh, on every resume including the first.
        flowManager.resume();
        if (resumed)
            contentBar.updateTime();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        flowManager.pause();
    }

    @Override
    public void onDestroy() {
        // The modules are torn down first, then the listener is removed from the bus, and
        // super.onDestroy runs last.
        flowManager.destroy();
        unregisterEvents();
        super.onDestroy();
    }

    /**
     * 事件注册
     */
    private void registerEvents() {
        // Every code here must also appear in unregisterEvents. A new case in LockScreenListener
        // needs a matching line here, or the bus never delivers that code to it.
        MessageBus.getInstance().register(15, eventListener);
        MessageBus.getInstance().register(16, eventListener);
        MessageBus.getInstance().register(1, eventListener);
        MessageBus.getInstance().register(5, eventListener);
        MessageBus.getInstance().register(3, eventListener);
        MessageBus.getInstance().register(4, eventListener);
        MessageBus.getInstance().register(6, eventListener);
        MessageBus.getInstance().register(7, eventListener);
        MessageBus.getInstance().register(8, eventListener);
        MessageBus.getInstance().register(9, eventListener);
        MessageBus.getInstance().register(20, eventListener);
        MessageBus.getInstance().register(21, eventListener);
        MessageBus.getInstance().register(22, eventListener);
        MessageBus.getInstance().register(23, eventListener);
        MessageBus.getInstance().register(24, eventListener);
        MessageBus.getInstance().register(25, eventListener);
        MessageBus.getInstance().register(17, eventListener);
        MessageBus.getInstance().register(18, eventListener);
        MessageBus.getInstance().register(12, eventListener);
        MessageBus.getInstance().register(13, eventListener);
        MessageBus.getInstance().register(26, eventListener);
        MessageBus.getInstance().register(2, eventListener);
        MessageBus.getInstance().register(39, eventListener);

    }

    /**
     * 取消事件注册
     */
    private void unregisterEvents() {
        // Must list the same codes as registerEvents so that no subscription outlives the
        // fragment.
        MessageBus.getInstance().unregister(15, eventListener);
        MessageBus.getInstance().unregister(16, eventListener);
        MessageBus.getInstance().unregister(1, eventListener);
        MessageBus.getInstance().unregister(5, eventListener);
        MessageBus.getInstance().unregister(3, eventListener);
        MessageBus.getInstance().unregister(4, eventListener);
        MessageBus.getInstance().unregister(6, eventListener);
        MessageBus.getInstance().unregister(7, eventListener);
        MessageBus.getInstance().unregister(8, eventListener);
        MessageBus.getInstance().unregister(9, eventListener);
        MessageBus.getInstance().unregister(20, eventListener);
        MessageBus.getInstance().unregister(21, eventListener);
        MessageBus.getInstance().unregister(22, eventListener);
        MessageBus.getInstance().unregister(23, eventListener);
        MessageBus.getInstance().unregister(24, eventListener);
        MessageBus.getInstance().unregister(25, eventListener);
        MessageBus.getInstance().unregister(17, eventListener);
        MessageBus.getInstance().unregister(18, eventListener);
        MessageBus.getInstance().unregister(12, eventListener);
        MessageBus.getInstance().unregister(13, eventListener);
        MessageBus.getInstance().unregister(26, eventListener);
        MessageBus.getInstance().unregister(2, eventListener);
        MessageBus.getInstance().unregister(39, eventListener);
    }

    /**
     * 打开设置
     */
    final void openSettings() {
        // Hides the first bar, slides the settings screen up from the bottom and resets the
        // carousel. If the gallery is open it is exited, but canFlow stays false so that
        // onSettingsReturn (code 9) knows to re-enter it.
        firstBarController.hide();
        getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
        getActivity().overridePendingTransition(R.anim.plugin_anim_bottom_in, R.anim.plugin_anim_none);
        imageFlow.resetFlow();
        if (!canFlow) {
            imageFlow.exitGallery();
        }
    }

    /**
     * 设置返回
     */
    final void onSettingsReturn() {
        // canFlow is not changed by openSettings, so the gallery is re-entered only if it was open
        // when settings started.
        if (!canFlow)
            imageFlow.enterGallery();
        firstBarController.show();
    }

    /**
     * 启动引导
     */
    final void openGuide() {
        // Same steps as openSettings but launches the guide page; onGuideReturn (code 21) undoes
        // it.
        firstBarController.hide();
        getActivity().startActivity(new Intent(getActivity(), GuidePageAct.class));
        getActivity().overridePendingTransition(R.anim.plugin_anim_bottom_in, R.anim.plugin_anim_none);
        imageFlow.resetFlow();
        if (!canFlow) {
            imageFlow.exitGallery();
        }
    }

    /**
     * 引导返回
     */
    final void onGuideReturn() {
        if (!canFlow)
            imageFlow.enterGallery();
        firstBarController.show();
    }

    /**
     * Unlock path (code 17): the same carousel reset, gallery exit and bar hiding as the open
     * methods, without starting an activity; restoreFlow (code 18) undoes it.
     */
    final void onLockOpen() {
        imageFlow.resetFlow();
        if (!canFlow) {
            imageFlow.exitGallery();
        }
        firstBarController.hide();
    }

    public void restoreFlow() {
        if (!canFlow)
            imageFlow.enterGallery();
        firstBarController.show();
    }


}
