/*
 * Routes clicks on a ContentBar's content area, top-bar open button and lock-bar button. The
 * content area posts message code 12, and the open button posts code 8 at most once per
 * clickInterval. The lock-bar button opens the camera, the gallery picker or the image manager,
 * depending on lockFlags.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.content.Intent;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.PickImgFromGalleryAct;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

class ContentBarClickListener implements View.OnClickListener {
    final ContentBar contentBar;

    ContentBarClickListener(ContentBar contentBar) {
        this.contentBar = contentBar;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contentbar_content) {
            Message2 message = new Message2(12, null);
            MessageBus.getInstance().post(message);
        } else if (id == R.id.topbar_open) {
            // E.g. with clickInterval 1600, a click 1000 ms after the last accepted one is dropped
            // and does not move lastOpenClick.
            if (System.currentTimeMillis() - ContentBar.lastOpenClick > contentBar.clickInterval) {
                Message2 message = new Message2(8, null);
                MessageBus.getInstance().post(message);
                ContentBar.lastOpenClick = System.currentTimeMillis();
            }
        } else if (id == R.id.lockbar_btn) {
            // Same precedence as in initLockBar, so the action matches the icon that is shown.
            if ((contentBar.lockFlags & 1) != 0) {
                contentBar.openCamera();
            } else if ((contentBar.lockFlags & 2) != 0) {
                PickImgFromGalleryAct.start(contentBar.activity, 1);
            } else if ((contentBar.lockFlags & 4) != 0) {
                Intent intentImgManage = new Intent("com.fennelin.ps.lockscreen.img.action.manager");
                contentBar.getActivity().startActivity(intentImgManage);
            }
        }
    }

}
