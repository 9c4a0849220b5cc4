/*
 * Turns message-bus codes into calls on the lock-screen fragment by reaching straight into its
 * fields and package-private methods. Codes that carry data cast msg.getData() to a fixed type: 1,
 * 6 and 39 expect an ImgResponse.OneImg and 26 expects a Boolean, so posting any other type throws
 * a ClassCastException here. Codes with no case fall to default and are ignored.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen;

import android.view.View;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageListener;
import com.fennelin.util.log.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 锁屏事件
 */
class LockScreenListener implements MessageListener {

    /**
     * Must be the same fragment that registered this listener, since every case writes to its
     * modules.
     */
    final LockScreenFragment fragment;

    LockScreenListener(LockScreenFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onMessage(Message2 msg) {
        switch (msg.getCode()) {

            case 1:
                // 在图片轮播中设置图片
                fragment.imageFlow.addImage((ImgResponse.OneImg) msg.getData());
                break;

            // Empty (2) and load failed (3) both hide the summary and bring back the first bar;
            // they differ only in the state the carousel shows.
            case 2:
                fragment.imageFlow.showEmpty();
                fragment.summaryBar.hide();
                fragment.firstBar.setVisibility(View.VISIBLE);
                break;

            case 3:
                fragment.imageFlow.showLoadFailed();
                fragment.summaryBar.hide();
                fragment.firstBar.setVisibility(View.VISIBLE);
                break;

            case 4:
                fragment.imageFlow.showUpdateFailed();
                break;

            case 5:
                fragment.imageFlow.showUpdating();
                break;

            // Codes 6 and 7 swap the summary and the first bar: 6 shows the summary with the image
            // and makes the bar invisible, and 7 reverses that.
            case 6:
                fragment.firstBar.setVisibility(View.INVISIBLE);
                fragment.summaryBar.show((ImgResponse.OneImg) msg.getData());
                break;

            case 7:
                fragment.summaryBar.hide();
                fragment.firstBar.setVisibility(View.VISIBLE);
                break;

            // The analytics event is recorded before settings open.
            case 8: {
                MobclickAgent.onEvent(fragment.getActivity(), "ls_add");
                fragment.openSettings();
                break;
            }

            case 9:
                fragment.onSettingsReturn();
                break;

            // Setting canFlow to false marks the gallery as open for the fragment's open and
            // return methods. The swipe guide starts only while the FIRST_GUIDE_SWIPE preference
            // is false.
            case 12: {
                // 进入画廊
                fragment.canFlow = false;
                fragment.imageFlow.enterGallery();
                fragment.contentBar.hideContent();
                //显示第一次滑动的蒙层
                if (!PrefsUtil.getBoolean("FIRST_GUIDE_SWIPE")) {
                    fragment.guideController.startGuide();
                }
                break;
            }

            case 13:
                fragment.contentBar.setLocked(true);
                break;

            // Leaves guide mode and shows the first bar again. The gallery is closed and canFlow
            // set back to true only when SHOW_BLUR_IMG is true (it defaults to true); otherwise
            // canFlow keeps its value.
            case 16:
                fragment.summaryBar.hide();
                fragment.guideController.stopAnimation();
                fragment.guideController.closeGuide();
                fragment.firstBar.setVisibility(View.GONE);
                fragment.firstBar.setVisibility(View.VISIBLE);
                fragment.contentBar.setOpenEnabled(true);
                if (PrefsUtil.getBoolean("SHOW_BLUR_IMG", true)) {
                    fragment.contentBar.showContent();
                    fragment.imageFlow.exitGallery();
                    fragment.imageFlow.resetFlow();
                    fragment.canFlow = true;
                }

                break;

            case 17:
                fragment.onLockOpen();
                break;

            case 18:
                fragment.restoreFlow();
                break;

            case 20:
                fragment.openGuide();
                break;

            case 21:
                fragment.onGuideReturn();
                break;

            case 22:
                fragment.guideController.startGuide();
                break;

            case 23:
                fragment.guideController.stopAnimation();
                Logger.info("停止动画");
                break;

            case 24:
                fragment.guideController.showNextGuide();
                break;

            case 25:
                fragment.guideController.closeGuide();
                break;

            case 26: {
                // A null payload throws a NullPointerException when it is unboxed.
                boolean active = (Boolean) msg.getData();
                fragment.contentBar.setOpenEnabled(active);
                break;
            }

            // Swaps the image in the carousel and also hides the summary bar.
            case 39:
                fragment.imageFlow.replaceImage((ImgResponse.OneImg) msg.getData());
                fragment.summaryBar.hide();
                break;

            default:
                break;
        }
    }


}
