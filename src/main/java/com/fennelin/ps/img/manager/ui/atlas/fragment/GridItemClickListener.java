/*
 * Handles clicks on the per-cell delete and lock buttons. It reads the item position from the
 * clicked view's tag, looks the image up in the fragment's list, and forwards the action to the
 * fragment's listener.
 */
package com.fennelin.ps.img.manager.ui.atlas.fragment;

import android.view.View;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ps.img.manager.R;

class GridItemClickListener implements View.OnClickListener {
    final AltasImgGridViewFrag fragment;

    GridItemClickListener(AltasImgGridViewFrag frag) {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold the cell's Integer position, matching an index in fragment.imgs.
        int position = (Integer) v.getTag();
        ImgResponse.OneImg img = fragment.imgs.get(position);

        int id = v.getId();
        if (id == R.id.btn_del) {
            fragment.listener.deleteImg(img);
        } else if (id == R.id.btn_set_lock_img) {

            // Acts as a toggle: a locked image is unlocked, any other image is locked.
            if (img.isLockImg())
                fragment.listener.unlockImg(img);
            else
                fragment.listener.lockImg(img);
        }
    }
}
