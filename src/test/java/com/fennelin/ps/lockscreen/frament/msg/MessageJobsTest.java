/*
 * Drives the message centre (MsgAct), its letter, notification and like tabs, and the one-to-one
 * chat through Robolectric. Before each screen is built, the test seeds its data by posting
 * topics, replies, likes and letters through the request classes. Each test creates its own users
 * and appends a per-instance nanosecond stamp to every text it writes, so rows left by earlier
 * tests can be told apart from the ones just posted. Screens are read back through view IDs and
 * adapter items, and await polls until background loads have landed. myId, read in setUp, is the
 * receiving side for letters that other users send.
 */
package com.fennelin.ps.lockscreen.frament.msg;

import static com.fennelin.ps.lockscreen.frament.CommunityJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ps.lockscreen.act.FragmentContainerAct;
import com.fennelin.ps.lockscreen.act.MsgAct;
import com.fennelin.ps.lockscreen.act.MsgOne2OneLetterAct;
import com.fennelin.ps.lockscreen.bean.MsgNewNum;
import com.fennelin.ps.lockscreen.frament.topic.TopicListFragment;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.fennelin.ps.lockscreen.request.MessageApi;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.view.FennelinPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The message centre, its three lists and the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Id of the current account, read before each test so letters from other users can be
     * addressed to it.
     */
    private long myId;
    /**
     * A leading space plus System.nanoTime() makes each written text unique to this test instance;
     * for example "hi" + stamp gives "hi 123456789" when nanoTime returns 123456789.
     */
    private final String stamp = " " + System.nanoTime();

    @Before
    public void setUp() {
        myId = me().userId;
    }

    /**
     * Returns the badge text only while the view is VISIBLE and the empty string otherwise, so a
     * hidden badge and an empty one compare the same in assertions.
     */
    private static String badge(MsgAct msg, int id) {
        TextView v = (TextView) msg.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /**
     * Builds and fully sets up the chat screen with the other party passed under the "userInfo"
     * extra, which decides whose conversation it loads.
     */
    private MsgOne2OneLetterAct chat(UserInfo with) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MsgOne2OneLetterAct.class);
        i.putExtra("userInfo", with);
        return Robolectric.buildActivity(MsgOne2OneLetterAct.class, i).setup().get();
    }

    /**
     * The PullToRefreshListView only wraps the real list; rows and adapter items live on the
     * refreshable view, not on the wrapper.
     */
    private static ListView rows(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.msg_listview)).getRefreshableView();
    }

    /**
     * Reads the adapter's OneLetter model rather than a row view, so positions that are scrolled
     * off screen can still be checked.
     */
    private static String letter(ListView rows, int position) {
        return ((One2OneChatResponse.OneLetter) rows.getAdapter().getItem(position)).content;
    }

    /**
     * Likes topicId as fan by requesting the SUPPORT_TOPIC URL with the client's base and user
     * params plus the topic id.
     */
    private static void like(UserInfo fan, int topicId) throws Exception {
        as(fan, () -> new HttpClient().get(ApiUrls.SUPPORT_TOPIC + HttpClient.getBaseParams() + HttpClient.getUserParams() + "&topicId=" + topicId));
    }

    @Test
    public void messageCentreOpensFromTheTopicListWithItsUnreadCountsAndSwitchesTabs() throws Exception {
        // Seeds one reply and one like on a fresh topic of mine, then opens the message centre
        // from the topic list's private-letter button. The notification badge must equal the
        // server's reminder count, the like badge must be non-empty, and the letter tab starts
        // selected.
        TopicResponse.Topic mine = topic("mine" + stamp);
        UserInfo fan = user("fan", "");
        reply(fan, mine, "hi" + stamp);
        like(fan, mine.id);
        // Read after seeding, so the count covers this reply plus any unread ones that earlier
        // tests left behind.
        int notes = new SocialApi().getNewReplies(1).reminderNum;

        Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerAct.class);
        i.putExtra("fragmentName", TopicListFragment.class.getName());
        FragmentContainerAct topics = Robolectric.buildActivity(FragmentContainerAct.class, i).setup().get();
        TopicListFragment list = (TopicListFragment) topics.getSupportFragmentManager().findFragmentById(R.id.container);
        // The list is loaded and waited on before the button is clicked, so MsgAct is started from
        // a populated topic list.
        list.refreshData();
        await(() -> list.adapter.getCount() > 0);
        topics.findViewById(R.id.btnPrivateLetter).performClick();
        MsgAct msg = next(topics, MsgAct.class);
        assertEquals(String.valueOf(notes), badge(msg, R.id.notificationNum));
        assertTrue(badge(msg, R.id.supportNum).length() > 0);
        assertTrue(msg.findViewById(R.id.letterTv).isSelected());

        // Switching to tab 2 must move the pager, select the likes label and, once the likes are
        // read, hide the likes badge.
        tab(msg, 2);
        assertEquals(2, ((ViewPager) msg.findViewById(R.id.msg_viewpager)).getCurrentItem());
        assertTrue(msg.findViewById(R.id.supportTv).isSelected());
        await(() -> badge(msg, R.id.supportNum).isEmpty());
        ((ViewPager) msg.findViewById(R.id.msg_viewpager)).setCurrentItem(1);
        // The pager was set directly rather than through the tab label; the notification label
        // must still become selected.
        assertTrue(msg.findViewById(R.id.notificationTv).isSelected());
    }

    @Test
    public void letterListListsConversationsAndOpensOne() throws Exception {
        UserInfo pen = user("pen", "");
        String hi = "hello" + stamp;
        // pen sends the letter to this account, so it arrives unread and the row's red count shows
        // exactly 1.
        as(pen, () -> new MessageApi().sendPrivateLetter(hi, myId));
        MsgAct msg = messages(0, 0).get();
        ListView letters = tab(msg, 0);
        // Searches by username because conversations from earlier tests may come first; the
        // position is looked up again once the row is present.
        await(() -> find(letters, R.id.msg_privateletter_item_username, pen.userName) >= 0);
        int pos = find(letters, R.id.msg_privateletter_item_username, pen.userName);
        assertEquals(hi, text(row(letters, pos), R.id.msg_privateletter_item_comment));
        assertEquals("1", text(row(letters, pos), R.id.newsRedTv));

        // Opening the conversation hides the row's red count at once, before the chat screen is
        // even inspected.
        click(letters, pos);
        assertEquals(View.GONE, row(letters, pos).findViewById(R.id.newsRedTv).getVisibility());
        MsgOne2OneLetterAct chat = next(msg, MsgOne2OneLetterAct.class);
        ListView rows = rows(chat);
        // The chat holds only pen's single letter, shown on the other party's side (yourTv).
        await(() -> rows.getCount() == 1);
        assertEquals(hi, text(row(rows, 0), R.id.yourTv));
    }

    @Test
    public void chatShowsItsPagesOldestFirstSendsALetterAndTheOtherSideGetsIt() throws Exception {
        UserInfo pal = user("pal", "");
        // 25 letters with alternating senders: odd numbers come from pal and even numbers from
        // this account, so both sides of the chat get rows.
        for (int n = 1; n <= 25; n++) {
            String c = "L" + n;
            if (n % 2 == 0) {
                new MessageApi().sendPrivateLetter(c, pal.userId);
            } else {
                as(pal, () -> new MessageApi().sendPrivateLetter(c, myId));
            }
        }
        MsgOne2OneLetterAct chat = chat(pal);
        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.msg_listview);
        ListView rows = pull.getRefreshableView();
        // The first load shows 20 rows, oldest first, from L6 to L25; the other 25 − 20 = 5 older
        // letters stay on the server until the list is pulled.
        await(() -> rows.getCount() == 20);
        assertEquals("L6", letter(rows, 0));
        assertEquals("L25", letter(rows, 19));

        // The list must sit at its top before the pull-down gesture can load older letters.
        rows.setSelection(0);
        await(() -> rows.getFirstVisiblePosition() == 0);
        long t = SystemClock.uptimeMillis();
        // A down at y=10 followed 300 ms later by an up at y=400 makes a 390-pixel pull-down;
        // afterwards all 25 rows are present, from L1 to L25.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 400, 0));
        await(() -> rows.getCount() == 25);
        assertEquals("L1", letter(rows, 0));
        assertEquals("L25", letter(rows, 24));

        EditText input = (EditText) chat.findViewById(R.id.commmentTxt);
        // With the input empty, send must only show the expected toast and add no row.
        chat.findViewById(R.id.send).performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        input.setText("news" + stamp);
        chat.findViewById(R.id.send).performClick();
        // The sent letter is appended as row 25 on this account's side (myTv), and the input is
        // cleared.
        await(() -> rows.getCount() == 26);
        assertEquals("news" + stamp, text(row(rows, 25), R.id.myTv));
        assertEquals("", input.getText().toString());
        // Reads the chat from pal's side to prove the letter reached the server; the response
        // lists the newest letter first, at index 0.
        One2OneChatResponse theirs = as(pal, () -> new MessageApi().getChatMessages(1, myId));
        assertEquals("news" + stamp, theirs.letters.get(0).content);
    }

    @Test
    public void longPressCopiesALetter() throws Exception {
        UserInfo pal = user("pal", "");
        as(pal, () -> new MessageApi().sendPrivateLetter("copy me" + stamp, myId));
        ListView rows = rows(chat(pal));
        await(() -> rows.getCount() == 1);
        // Calls the long-click listener directly for row 0 instead of simulating a touch hold.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ClipboardManager clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copied text must match the letter exactly, stamp included, and a confirmation toast
        // must follow.
        assertEquals("copy me" + stamp, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsListRepliesToMyTopicsOpenTheTopicWithThatReplyAndAreMarkedRead() throws Exception {
        TopicResponse.Topic mine = topic("noted" + stamp);
        UserInfo fan = user("fan", "");
        String nice = "nice" + stamp;
        reply(fan, mine, nice);
        MsgAct msg = messages(1, 0).get();
        ListView notes = tab(msg, 1);
        await(() -> find(notes, R.id.msg_notification_item_comment, nice) >= 0);
        int pos = find(notes, R.id.msg_notification_item_comment, nice);
        assertEquals(fan.userName, text(row(notes, pos), R.id.msg_notification_item_username));
        // The unread dot is visible before the row is opened.
        assertEquals(View.VISIBLE, row(notes, pos).findViewById(R.id.newsRedIcon).getVisibility());

        // The click marks the row read at once and clears the tab's notification badge, then
        // starts topic detail.
        click(notes, pos);
        assertEquals(View.GONE, row(notes, pos).findViewById(R.id.newsRedIcon).getVisibility());
        assertEquals("", badge(msg, R.id.notificationNum));
        FragmentContainerAct detail = next(msg, FragmentContainerAct.class);
        // The detail screen receives the topic under "selectedComment", carrying just the one
        // clicked reply.
        TopicResponse.Topic shown = (TopicResponse.Topic) detail.getIntent().getSerializableExtra("selectedComment");
        assertEquals(mine.id, shown.id);
        assertEquals(1, shown.replies.size());
        assertEquals(nice, shown.replies.get(0).content);

        // Reopens the message centre on the notifications tab and destroys it. Afterwards the
        // server's reminder count and MsgNumManager's count must both reach zero.
        ActivityController<MsgAct> again = messages(1, 0);
        ListView unread = tab(again.get(), 1);
        await(() -> unread.getAdapter().getCount() > 1 /* the footer is one */);
        again.pause().stop().destroy();
        await(() -> new SocialApi().getNewReplies(1).reminderNum == 0);
        await(() -> MsgNumManager.getInstance().getReminderNum() == 0);
    }

    @Test
    public void likesListShowsWhoLikedWhichTopic() throws Exception {
        TopicResponse.Topic liked = topic("liked" + stamp);
        UserInfo fan = user("fan", "");
        like(fan, liked.id);
        MsgAct msg = messages(0, 1).get();
        ListView likes = tab(msg, 2);
        await(() -> find(likes, R.id.msg_support_item_username, fan.userName) >= 0);
        int pos = find(likes, R.id.msg_support_item_username, fan.userName);
        // The adapter item behind the row is the liked Topic itself, so its id matches the seeded
        // topic's id.
        assertEquals(liked.id, ((TopicResponse.Topic) likes.getAdapter().getItem(pos)).id);
        click(likes, pos);
        // The started intent carries that same topic under "selectedComment".
        Intent opened = shadowOf(msg).getNextStartedActivity();
        assertEquals(liked.id, ((TopicResponse.Topic) opened.getSerializableExtra("selectedComment")).id);
    }

    @Test
    public void aLetterEditedWhileItIsSentShowsWhatWasSentAndKeepsTheNewText() throws Exception {
        UserInfo pal = user("pal", "");
        MsgOne2OneLetterAct chat = chat(pal);
        ListView rows = rows(chat);
        EditText input = (EditText) chat.findViewById(R.id.commmentTxt);
        input.setText("sent" + stamp);
        chat.findViewById(R.id.send).performClick();
        // The text is changed right after the click; the appended row must hold the text that was
        // sent, and the input must keep the new text rather than being cleared.
        input.setText("next" + stamp);
        await(() -> rows.getCount() == 1);
        assertEquals("sent" + stamp, letter(rows, 0));
        assertEquals("next" + stamp, input.getText().toString());
    }

    @Test
    public void likesListPagesOn() throws Exception {
        UserInfo fan = user("fan", "");
        // 21 likes are one more than the 20 that the first page holds.
        for (int n = 0; n < 21; n++) {
            like(fan, topic("page" + n + stamp).id);
        }
        ListView likes = tab(messages(0, 21).get(), 2);
        await(() -> likes.getCount() == 21 /* a page and the footer */);
        // Position 20 is the footer, which sits after the 20 rows of the first page; it must be
        // visible before the pull-up.
        likes.setSelection(20);
        await(() -> likes.getLastVisiblePosition() == 20);
        FennelinPullToRefreshListView pull = (FennelinPullToRefreshListView) likes.getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y=400 followed by an up at y=10 is a pull-up at the list's end, which must
        // load more than 21 items.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> likes.getCount() > 21);
    }

    @Test
    public void notificationAndLikeListsCloseOutsideTheMessageCentre() {
        // Hosts each list fragment on its own in FragmentContainerAct with a MsgNewNum extra and
        // drives the host through pause, stop and destroy. Passes if the host reaches the
        // destroyed state without throwing.
        for (Class<?> list : new Class<?>[]{MsgNotificationFrag.class, MsgSupportFrag.class}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerAct.class);
            i.putExtra("fragmentName", list.getName());
            i.putExtra("newsNum", new MsgNewNum(1, 1));
            ActivityController<FragmentContainerAct> host = Robolectric.buildActivity(FragmentContainerAct.class, i).setup();
            host.pause().stop().destroy();
            assertTrue(host.get().isDestroyed());
        }
    }
}
