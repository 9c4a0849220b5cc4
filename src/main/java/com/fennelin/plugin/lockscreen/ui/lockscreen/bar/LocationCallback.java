package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.location.LocationListener;

/**
 * Hands a location fix to the bar, the same way WeatherCallback hands it the weather.
 */
class LocationCallback implements LocationListener {
    final ContentBar contentBar;

    LocationCallback(ContentBar contentBar) {
        this.contentBar = contentBar;
    }

    @Override
    public void onLocation(ImageInfo imageInfo) {
        contentBar.applyLocation(imageInfo);
    }
}
