/*
 * Fetches weather for a city from the server and keeps the last successful result with a record of
 * its city and time. requestWeather runs an AsyncTask that parses the answer in the background and
 * picks a small icon from the first forecast. Then, on the main thread, it stores the result and a
 * new record before onSuccess. A failed request leaves the previous weather and record in place.
 */
package com.fennelin.ls.common.module.common.weather;

import android.os.AsyncTask;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.weather.WeatherInfo;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ps.lockscreen.request.HttpClient;

import java.util.Arrays;

/**
 * 天气管理：按城市向服务器取天气，缓存最近一次的结果直到过期
 */
public class ImageDownloader {
    /**
     * Matched by index with ICONS, so both arrays must keep the same order and length.
     */
    private static final String[] WEATHERS = {"sunny", "cloudy", "overcast", "rain", "snow"};
    private static final int[] ICONS = {R.drawable.ws0, R.drawable.ws1, R.drawable.ws2, R.drawable.ws7, R.drawable.ws14};

    private static ImageDownloader instance;

    private WeatherRecord record = new WeatherRecord();
    private WeatherInfo weather;

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /**
     * 最近一次天气的记录，从不为 null（未取过时城市为空）
     */
    public WeatherRecord getRecord() {
        return record;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    /**
     * 取城市天气：成功时 onSuccess 得到 WeatherInfo 并记录，失败时 onFailure，下次可再请求
     */
    public void requestWeather(final String city, final RequestCallback callback) {
        new AsyncTask<Void, Void, WeatherInfo>() {
            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected WeatherInfo doInBackground(Void... params) {
                String url = ApiUrls.WEATHER + HttpClient.getBaseParams() + "&city=" + HttpClient.encode(city);
                WeatherInfo info = new HttpClient().fetch(url, WeatherInfo.class);
                // A nonzero status or an empty forecast list counts as failure, like no answer at
                // all.
                if (info == null || info.status != 0 || info.forcastInfos == null || info.forcastInfos.isEmpty()) {
                    return null;
                }
                // 小图标按当天天气取
                int kind = Arrays.asList(WEATHERS).indexOf(info.forcastInfos.get(0).weather);
                // Example: a first forecast of rain is index 3 and gets ws7, while a text not in
                // the list gives -1 and icon 0.
                info.smallIconRes = kind < 0 ? 0 : ICONS[kind];
                return info;
            }

            @Override
            protected void onPostExecute(WeatherInfo info) {
                if (info != null) {
                    weather = info;
                    WeatherRecord newRecord = new WeatherRecord();
                    newRecord.city = city;
                    newRecord.time = System.currentTimeMillis();
                    // A new record replaces the old one rather than changing it, so a record
                    // obtained earlier keeps its city and time.
                    record = newRecord;
                    callback.onSuccess(info);
                } else {
                    callback.onFailure(new DataChangeListener(new LoadError(-1, "weather failed")));
                }
                callback.onFinish();
            }
        }.execute();
    }
}
