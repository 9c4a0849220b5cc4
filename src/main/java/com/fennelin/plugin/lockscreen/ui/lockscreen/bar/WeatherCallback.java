/*
 * Passes a weather answer to ContentBar.showWeather, which ignores null, and on failure clears
 * weatherRequested so that a later applyLocation may request again.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.weather.WeatherInfo;

class WeatherCallback extends RequestCallback {
    final ContentBar contentBar;

    WeatherCallback(ContentBar contentBar) {
        this.contentBar = contentBar;
    }

    @Override
    public void onSuccess(Object responseObj) {
        WeatherInfo weaInfo = (WeatherInfo) responseObj;
        contentBar.showWeather(weaInfo);
    }

    @Override
    public void onFailure() {
        contentBar.weatherRequested = false;
    }

}
