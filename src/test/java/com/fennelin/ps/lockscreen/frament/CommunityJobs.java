package com.fennelin.ps.lockscreen.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.act.MsgAct;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.view.FennelinPullToRefreshListView;
import com.fennelin.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared by the community job tests: the server, users, and stepping between screens. */
public final class CommunityJobs {

    /** Starts the stand-in server and returns this device's user once the server has given it an id. */
    public static UserInfo me() {
        StubServer.start();
        UserInfo me = UserManager.getInstance().getUserInfo();
        await(() -> me.userId > 0);
        // Each test gets a new application (and uid) while UserManager stays: one device again
        SApplication.getInstance().uid = me.udid;
        return me;
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5000000);
        }
    }

    /** Runs call as another user: the app sends the current user's udid and id with each call. */
    public static <T> T as(UserInfo who, Callable<T> call) throws Exception {
        UserInfo me = UserManager.getInstance().getUserInfo();
        String udid = me.udid;
        long id = me.userId;
        me.udid = who.udid;
        me.userId = who.userId;
        try {
            return call.call();
        } finally {
            me.udid = udid;
            me.userId = id;
        }
    }

    /** Another device's user (udid = its unique name) with an introduction. */
    public static UserInfo user(String name, String introduction) {
        final UserInfo[] got = new UserInfo[1];
        name += "-" + System.nanoTime() % 1000000;
        UserManager.getInstance().loadUserInfo(name, 0, info -> got[0] = info);
        await(() -> got[0] != null);
        UserInfo u = got[0];
        u.userName = name;
        u.introduction = introduction;
        new HttpClient().get(ApiUrls.UPDATE_USER_INFO + HttpClient.getBaseParams() + "&udid=" + u.udid + "&userId=" + u.userId
                + "&userName=" + HttpClient.encode(name) + "&introduction=" + HttpClient.encode(introduction));
        return u;
    }

    /** A topic posted by the current user (or by whoever as() runs it for), as the list gives it back. */
    public static TopicResponse.Topic topic(String content) {
        SocialApi api = new SocialApi();
        TopicResponse.Topic topic = new TopicResponse.Topic();
        topic.content = content;
        assertEquals(0, api.postTopic(topic).status);
        UserInfo me = UserManager.getInstance().getUserInfo();
        for (TopicResponse.Topic t : api.getTopicList(1, 2, me.userId, me.udid).comms) {
            if (content.equals(t.content)) {
                return t;
            }
        }
        throw new AssertionError("not posted: " + content);
    }

    /** fan replies to topic. */
    public static void reply(UserInfo fan, TopicResponse.Topic topic, String said) throws Exception {
        TopicResponse.Reply r = new TopicResponse.Reply();
        r.content = said;
        r.atUserId = topic.userId;
        assertEquals(0, as(fan, () -> new SocialApi().postReply(r, topic.id, 0)).status);
    }

    /** The screen from started, built from its intent after the parcel trip the system makes. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        started.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static ActivityController<MsgAct> messages(int notifications, int likes) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MsgAct.class);
        i.putExtra("newsNum", new MsgNewNum(notifications, likes));
        return Robolectric.buildActivity(MsgAct.class, i).setup();
    }

    /** Taps the tab at position and returns the list its page shows. */
    public static ListView tab(MsgAct msg, int position) {
        msg.findViewById(new int[]{R.id.letterBar, R.id.notificationBar, R.id.supportBar}[position]).performClick();
        String tag = "android:switcher:" + R.id.msg_viewpager + ":" + position;
        await(() -> {
            Fragment f = msg.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        View page = msg.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return ((FennelinPullToRefreshListView) page.findViewById(R.id.msg_listview)).getRefreshableView();
    }

    public static ListView list(Activity activity, int id) {
        return ((FennelinPullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Row position of list as the user sees it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first row whose view id shows text, or -1. */
    public static int find(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(id) != null && text.equals(text(row, id))) {
                return i;
            }
        }
        return -1;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }
}
