/*
 * Keeps one UserInfo object for this device, loaded from the user preferences and given the app's
 * uid as udid. Each getInstance call triggers login, which asks the server for the user with
 * userId 0 until a positive userId is stored. Answers are merged into the same object and written
 * back as JSON. The same request path serves lookups of other users, and updateUserInfo sends
 * profile edits and merges the accepted result.
 */
package com.fennelin.ls.common.module.common.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.ImgDataListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.RequestTask;
import com.fennelin.ls.common.module.UserInfoRequestCallback;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.google.gson.Gson;

/**
 * The user of this device: its udid is SApplication.uid, the rest (userId first) comes from the
 * server, and it is kept in the prefs. Also fetches other users' profiles.
 */
public class UserManager {

    private static UserManager instance;

    private final UserInfo user;
    private boolean loggingIn;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        // Runs on every call, not just the first; login itself returns at once when nothing is
        // needed.
        instance.login();
        return instance;
    }

    private UserManager() {
        String json = prefs().getString("user", null);
        UserInfo saved = json == null ? null : new Gson().fromJson(json, UserInfo.class);
        user = saved != null ? saved : new UserInfo();
        // The device uid always overwrites whatever udid was saved.
        user.udid = SApplication.getInstance().uid;
    }

    private static SharedPreferences prefs() {
        return SApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Asks the server for this device's user until it has an id.
     */
    private void login() {
        // loggingIn is cleared only in onFinish. While it is set, further calls return at once, so
        // repeated getInstance calls do not start parallel requests.
        if (user.userId > 0 || loggingIn) {
            return;
        }
        loggingIn = true;
        requestUser(user.udid, 0, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                save((UserInfo) data);
            }

            @Override
            public void onFinish() {
                loggingIn = false;
            }
        });
    }

    private void save(UserInfo info) {
        // Merges into the existing object instead of replacing it, so references handed out by
        // getUserInfo stay current.
        user.updateAllField(info);
        prefs().edit().putString("user", new Gson().toJson(user)).commit();
    }

    /**
     * Never null; the same object until the process ends, so edits show everywhere.
     */
    public UserInfo getUserInfo() {
        return user;
    }

    /**
     * The stored user, which replaces the one a screen holds.
     */
    public UserInfo refreshUserInfo(UserInfo old) {
        // The argument is not used; the shared user is returned whatever is passed.
        return user;
    }

    private void requestUser(String udid, long userId, RequestCallback callback) {
        String url = ApiUrls.USER_INFO + HttpClient.getBaseParams()
                + "&udid=" + HttpClient.encode(udid) + "&userId=" + userId;
        new RequestTask<UserInfo>(url, UserInfo.class, callback).start();
    }

    /**
     * Fetches another user's profile; the callback gets null when that failed.
     */
    public void loadUserInfo(String udid, long userId, final UserInfoRequestCallback callback) {
        requestUser(udid, userId, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast relies on RequestTask handing over the UserInfo parsed from the answer.
                callback.requestFinished((UserInfo) data);
            }

            @Override
            public void onFailure() {
                callback.requestFinished(null);
            }
        });
    }

    /**
     * Same as loadUserInfo, told through an ImgDataListener.
     */
    public void requestUserInfo(String udid, long userId, final ImgDataListener listener) {
        requestUser(udid, userId, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                listener.loadFinished(data);
            }

            @Override
            public void onFailure() {
                listener.loadFaile();
            }
        });
    }

    /**
     * Sends the profile; once the server took it, it becomes this user's.
     */
    public void updateUserInfo(UserInfo info, final RequestCallback callback) {
        // Every text field goes through HttpClient.encode, while gender is appended as is.
        String url = ApiUrls.UPDATE_USER_INFO + HttpClient.getBaseParams() + HttpClient.getUserParams()
                + "&userName=" + HttpClient.encode(info.userName)
                + "&gender=" + info.gender
                + "&userIcon=" + HttpClient.encode(info.userIcon)
                + "&birthday=" + HttpClient.encode(info.birthday)
                + "&horoscope=" + HttpClient.encode(info.horoscope)
                + "&bloodType=" + HttpClient.encode(info.bloodType)
                + "&introduction=" + HttpClient.encode(info.introduction)
                + "&interested=" + HttpClient.encode(info.interested);
        new RequestTask<UserInfo>(url, UserInfo.class, new RequestCallback() {
            @Override
            public void onStart() {
                // Every forward checks callback, so updateUserInfo accepts a null callback.
                if (callback != null) callback.onStart();
            }

            @Override
            public void onSuccess(Object data) {
                // The server's answer, not the info passed in, is merged and stored, and this
                // happens before the caller's onSuccess.
                save((UserInfo) data);
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onFailure(DataChangeListener event) {
                if (callback != null) callback.onFailure(event);
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onFinish();
            }
        }).start();
    }
}
