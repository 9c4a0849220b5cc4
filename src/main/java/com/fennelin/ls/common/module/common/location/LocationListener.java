/*
 * Receives a saved ImageInfo that has a city, delivered on the main thread.
 */
package com.fennelin.ls.common.module.common.location;

import com.fennelin.ls.common.module.common.data.ImageInfo;

/**
 * 定位回调：得到城市后在主线程调用
 */
public interface LocationListener {
    void onLocation(ImageInfo imageInfo);
}
