/*
 * Host callbacks the image grid uses to lock, unlock or delete an image and to report it is ready.
 */
package com.fennelin.ps.img.manager.ui.atlas.picker;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;

public interface ImgActionListener {
    void lockImg(ImgResponse.OneImg oneImg);

    void unlockImg(ImgResponse.OneImg oneImg);

    void deleteImg(ImgResponse.OneImg oneImg);

    void onGridReady();
}
