/*
 * Keeps one saved ImageInfo (city, coordinates, image address) as JSON in private preferences and
 * refreshes it from a location fix and the server. requestLocation asks for a single fix, and
 * fetch takes the last known one; both hand it to LoadTask. LoadTask turns the fix into a city
 * with Geocoder in the background, calls the server with that city and the coordinates, and merges
 * the answer with what it already knew. On the main thread it then saves the result when it has a
 * city. A listener hears only of results with a city, while a callback gets every outcome.
 */
package com.fennelin.ls.common.module.common.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.common.location.LocationListener;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.google.gson.Gson;

import java.util.List;

/**
 * 公共数据管理：定位得到的城市、经纬度与服务器下发的图片地址，保存在 SharedPreferences 中
 */
public class CommonDataManager {
    private static final String PREFS = "common_data";
    private static final String KEY_INFO = "IMAGE_INFO";

    private static CommonDataManager instance;

    public static synchronized CommonDataManager getInstance() {
        if (instance == null) {
            instance = new CommonDataManager();
        }
        return instance;
    }

    /**
     * 已保存的公共数据，尚未定位时为 null
     */
    public ImageInfo getImageInfo(Context context) {
        // Returns null until save has run once, and a new Gson parses the stored JSON on each
        // call.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_INFO, null);
        return json == null ? null : new Gson().fromJson(json, ImageInfo.class);
    }

    private void save(ImageInfo info) {
        // commit writes synchronously, and it is called from onPostExecute, so the write happens
        // on the main thread.
        AppConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_INFO, new Gson().toJson(info)).commit();
    }

    private static LocationManager locationManager() {
        return (LocationManager) AppConfig.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(LocationManager lm) {
        // Prefers the network provider and falls back to GPS without checking whether GPS is
        // enabled.
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    /**
     * 定位一次，得到城市后回调 listener
     */
    public void requestLocation(final LocationListener listener) {
        LocationManager lm = locationManager();
        try {
            // The fix is delivered on the main looper, so the LoadTask below is created and
            // executed on the main thread, as AsyncTask requires.
            lm.requestSingleUpdate(provider(lm), new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    new LoadTask(location, listener, null).execute();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // 无定位权限或没有该定位方式
            e.printStackTrace();
        }
    }

    /**
     * 按最近的位置刷新公共数据（城市、图片地址），成功后保存
     */
    public void fetch(RequestCallback callback) {
        Location last = null;
        try {
            LocationManager lm = locationManager();
            // May be null when the provider has no fix yet; LoadTask then sends the saved
            // coordinates instead.
            last = lm.getLastKnownLocation(provider(lm));
        } catch (RuntimeException e) {
            // 无定位权限时沿用已保存的位置
        }
        new LoadTask(last, null, callback).execute();
    }

    /**
     * 由位置（为 null 时用已保存的）经 Geocoder 得到城市，再向服务器取公共数据；服务器给不出城市时沿用定位的城市
     */
    private class LoadTask extends AsyncTask<Void, Void, ImageInfo> {
        final Location location;
        final LocationListener listener;
        final RequestCallback callback;
        /**
         * Read when the task is constructed, on the caller's thread, not later in doInBackground.
         */
        final String userParams = HttpClient.getUserParams();

        LoadTask(Location location, LocationListener listener, RequestCallback callback) {
            this.location = location;
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected ImageInfo doInBackground(Void... params) {
            // Saved data, or null on first run.
            ImageInfo known = getImageInfo(AppConfig.getContext());
            if (location != null) {
                ImageInfo fix = new ImageInfo();
                fix.latitude = location.getLatitude();
                fix.longitude = location.getLongitude();
                // Keeps the saved image address, since a fresh fix carries none.
                fix.url = known != null ? known.url : null;
                try {
                    List<Address> addresses = new Geocoder(AppConfig.getContext())
                            .getFromLocation(fix.latitude, fix.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // Stays null when geocoding finds nothing or throws; the server's city may
                        // then fill it in.
                        fix.city = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    // 没有地理编码服务，由服务器给出城市
                }
                known = fix;
            }
            // Example: with city Beijing at 39.9, 116.4 the query ends with
            // &city=Beijing&lat=39.9&lon=116.4 (the city passed through HttpClient.encode). With
            // nothing known, only the base and user parameters are sent.
            String url = ApiUrls.COMMON_DATA + HttpClient.getBaseParams() + userParams;
            if (known != null) {
                if (!TextUtils.isEmpty(known.city)) {
                    url += "&city=" + HttpClient.encode(known.city);
                }
                url += "&lat=" + known.latitude + "&lon=" + known.longitude;
            }
            ImageInfo info = new HttpClient().fetch(url, ImageInfo.class);
            // Known coordinates replace the server's, and the server's city stays unless it is
            // empty.
            if (info != null && known != null) {
                if (TextUtils.isEmpty(info.city)) {
                    info.city = known.city;
                }
                info.latitude = known.latitude;
                info.longitude = known.longitude;
            }
            // Only the listener path falls back to the known fix when the server gives nothing.
            // The callback path then gets null and reports failure.
            if (listener != null && info == null) {
                info = known;
            }
            return info;
        }

        @Override
        protected void onPostExecute(ImageInfo info) {
            // 只保存有城市的位置：锁屏用它请求天气
            boolean located = info != null && !TextUtils.isEmpty(info.city);
            if (located) {
                save(info);
            }
            if (listener != null) {
                if (located) {
                    listener.onLocation(info);
                }
                return;
            }
            // A callback result counts as success even without a city, though it was not saved
            // above.
            if (info != null) {
                callback.onSuccess(info);
            } else {
                callback.onFailure(new DataChangeListener(new LoadError(-1, "fetch common data failed")));
            }
            callback.onFinish();
        }
    }
}
