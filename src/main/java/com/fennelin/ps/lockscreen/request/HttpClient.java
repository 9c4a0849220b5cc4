/*
 * Fetches a URL body as a string through HttpUtil, records why a request failed in a RequestStatus
 * on the instance, and can parse the body with Gson into a given class. Static helpers build the
 * shared query strings: getBaseParams opens the query with ?, and the user and city helpers append
 * &-prefixed pairs after it.
 */
package com.fennelin.ps.lockscreen.request;

import android.text.TextUtils;
import android.util.Log;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.util.HttpUtil;
import com.fennelin.util.log.Logger;
import com.fennelin.util.screen.ScreenUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class HttpClient {

    /**
     * get and fetch only ever move this away from OK, so callers reset it to OK before each
     * request; a stale failure would make fetch skip parsing.
     */
    public RequestStatus status = RequestStatus.OK;
    public static String logTag = Logger.TAG;

    public static String encode(String s) {
        try {
            // null becomes an empty string; otherwise form encoding applies, so "a b&c" becomes
            // "a+b%26c". On an encoding exception the input comes back unencoded.
            s = s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public String get(String url) {
        String body =  null;
        long time = System.currentTimeMillis();
        try {
            body = HttpUtil.fetchString(url);
        } catch (IOException e) {
            // SocketException, ConnectException included, means NO_NET; every other IOException,
            // timeouts and unknown hosts among them, is reported as TIME_OUT. Exceptions that are
            // not IOExceptions are not caught here.
            if (e instanceof SocketException) {
                status = RequestStatus.NO_NET;
            } else if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                status = RequestStatus.TIME_OUT;
            } else {
                status = RequestStatus.TIME_OUT;
            }
        }
        if (AppConfig.debug) {
            Log.d(logTag, status.name() + " cost " + (System.currentTimeMillis() - time) + " hasResult " + (body != null) + " " + url);
        }
        return body;
    }

    public static String getCityParams() {
        ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(SApplication.getInstance());
        String cityParams = "";
        // Without stored image info or a non-empty city the result is empty, so requests carry no
        // location.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.city)) {
            cityParams = "&city=" + encode(imageInfo.city)
                    + "&lat=" + imageInfo.latitude
                    + "&lon=" + imageInfo.longitude;
        }
        return cityParams;
    }

    public static String getBaseParams() {
        // Must come right after the endpoint because only this helper starts with ?; for a
        // 1080x1920 screen it adds &width=1080&height=1920.
        String params = "?appVersion=" + SApplication.getInstance().versionCode;
        params += "&width=" + ScreenUtil.screenWidth;
        params += "&height=" + ScreenUtil.screenHeight;
        params += "&tagId=" + AppConfig.tagId;
        return params;
    }

    public static String getUserParams() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // udid and userId are appended unencoded; a null user info throws NullPointerException
        // here.
        String params = "&udid=" + userInfo.udid;
        params += "&userId=" + userInfo.userId;
        return params;
    }

    public <T> T fetch(String url, Class<T> clazz) {
        Object parsed = null;
        try {
            String jsonData = get(url);
            // Parsing happens only while status is OK; a failed get leaves a null result with its
            // own status, and a missing body becomes NO_DATA.
            if (status == RequestStatus.OK) {
                if (jsonData == null) {
                    status = RequestStatus.NO_DATA;
                } else {
                    parsed = new Gson().fromJson(jsonData, clazz);
                }
            }
        } catch (Exception e) {
            // Gson syntax errors and any other runtime failure end here as PARSE_ERROR with a null
            // result.
            status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return (T) parsed;
    }
}
