/*
 * Exercises the community topic screens through Robolectric: the topic list with refresh and
 * paging, the hot list, and topic detail with replies and likes. It also covers viewing an image
 * large, cropping it for the lock screen, sharing, deleting one's own topic, and releasing a new
 * topic through SelectOneImgAct, CropImageAct, ReleaseTopicAct and ReleaseTopicService. Data is
 * created through SocialApi and ImageManager and checked both on screen and on the server. setUp
 * renames the shared current user to "me" and mounts external storage, and tearDown restores the
 * name. The local await advances the main looper's clock while it polls, so layout, animations and
 * posted callbacks keep running during a wait.
 */
package com.fennelin.ps.lockscreen.frament.topic;

import static com.fennelin.ps.lockscreen.frament.CommunityJobs.as;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.click;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.list;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.next;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.row;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.text;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.fennelin.image.crop.CropImageAct;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.CutImgAct;
import com.fennelin.plugin.lockscreen.ui.setting.activity.UserInfoAct;
import com.fennelin.plugin.lockscreen.ui.viewimg.activity.ViewLargeImgAct;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.act.FragmentContainerAct;
import com.fennelin.ps.lockscreen.act.ReleaseTopicAct;
import com.fennelin.ps.lockscreen.act.SelectOneImgAct;
import com.fennelin.ps.lockscreen.frament.CommunityJobs;
import com.fennelin.ps.lockscreen.frament.UserCenterFragment;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.service.ReleaseTopicService;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The topic list, hot list, detail, replies, likes, sharing, deleting and releasing, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    /**
     * The application under test, used to build intents and to read the services that were
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String stamp = " " + System.nanoTime();
    private UserInfo me;
    /**
     * Holds the real user name so that tearDown can restore it after setUp, or a test, overwrites
     * it.
     */
    private String myName;

    @Before
    public void setUp() {
        // The current-user object is shared and mutated in place, which is why its name has to be
        // put back after each test.
        me = CommunityJobs.me();
        myName = me.userName;
        me.userName = "me";
        // Image caching and topic release both need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Restores the real name even when a test set it to null.
        me.userName = myName;
    }

    /** Waits for done while the main looper runs, its clock going on so that layout and animations run too. */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds, each running 20 ms of looper time, about 10 s of simulated time in
        // all; the final assert fails with "timed out" if the condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Writes a blank 64x48 RGB PNG to a temp file, giving the upload and crop steps a real image.
     */
    private static File png() throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A topic with an image, posted by who, as the list gives it back. */
    private static TopicResponse.Topic posted(UserInfo who, String content) throws Exception {
        // Uploads the image, waits for this path's key, posts the topic and asserts status 0, then
        // looks the content up on the author's list page; the result is null if it does not appear
        // there.
        String path = png().getPath();
        HashMap<String, UploadImgResponse.OneImgUploadResponse> keys = new HashMap<>();
        // The upload reports each path's result into keys, and the next line polls until this path
        // is present.
        ImageManager.getInstance().uploadImages(new ArrayList<>(List.of(path)), 1, keys, null);
        await(() -> keys.containsKey(path));
        TopicResponse.Topic t = new TopicResponse.Topic();
        t.content = content;
        // Both image fields get the same upload key, so the topic carries one image as both its
        // original and its cut version.
        t.imgKeys = t.cutImgIdsStr = keys.get(path).key;
        assertEquals(0, as(who, () -> new SocialApi().postTopic(t)).status);
        // Returns the topic as the list reports it, with the server-assigned id and image URLs
        // that the locally built Topic lacks.
        return find(as(who, () -> new SocialApi().getTopicList(1, 2, who.userId, who.udid)).comms, content);
    }

    /**
     * Linear search by exact content; items that are not Topics, such as the hot-list header, are
     * skipped, and null means no match.
     */
    private static TopicResponse.Topic find(List<?> items, String content) {
        for (Object o : items) {
            if (o instanceof TopicResponse.Topic && content.equals(((TopicResponse.Topic) o).content)) {
                return (TopicResponse.Topic) o;
            }
        }
        return null;
    }

    /**
     * Hosts the fragment in FragmentContainerAct by class name; userInfo may be null.
     */
    private FragmentContainerAct host(Class<?> fragment, UserInfo userInfo) {
        Intent i = new Intent(app, FragmentContainerAct.class);
        i.putExtra("fragmentName", fragment.getName());
        i.putExtra("userInfo", userInfo);
        return Robolectric.buildActivity(FragmentContainerAct.class, i).setup().get();
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong fragment type fails with a
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fragment(FragmentActivity a) {
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The topic tab as the lock screen shows it when the user turns to it. */
    private FragmentContainerAct topics() {
        FragmentContainerAct a = host(TopicListFragment.class, null);
        TopicListFragment f = fragment(a);
        // refreshData starts the load; the wait holds until the adapter has at least one item.
        f.refreshData();
        await(() -> f.adapter.getCount() > 0);
        return a;
    }

    /**
     * Opens detail the way the app does, through Navigator from a throwaway activity, then waits
     * until the list's state view leaves state 2.
     */
    private static FragmentContainerAct detail(TopicResponse.Topic t) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openTopicDetail(t, from);
        FragmentContainerAct a = next(from, FragmentContainerAct.class);
        FennelinPullToRefreshListView v = (FennelinPullToRefreshListView) a.findViewById(R.id.commentLv);
        await(() -> v.stateView.getState() != 2);
        return a;
    }

    /**
     * Sends down, move and up with one timestamp at x=50: the down at fromY, the move and up at
     * toY. fromY below toY pulls down, above it pulls up. Then runs 100 ms of looper time so the
     * gesture is handled.
     */
    private static void drag(FennelinPullToRefreshListView v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listLoadsPullsToRefreshAndPagesOn() throws Exception {
        UserInfo other = user("poster", "");
        // 21 topics from another user: the first page shows the hot-list header plus the 20
        // newest, t20 to t1, so t0 is absent until the next page loads.
        for (int n = 0; n < 21; n++) {
            final int k = n;
            as(other, () -> CommunityJobs.topic("t" + k + stamp));
        }
        FragmentContainerAct a = topics();
        TopicListFragment f = fragment(a);
        List<Object> items = f.adapter.getData();
        assertTrue(items.get(0) instanceof TopicResponse.HotCommentNav);
        assertEquals("t20" + stamp, ((TopicResponse.Topic) items.get(1)).content);
        // 21 items = one HotCommentNav + 20 topics.
        assertEquals(21, items.size());
        assertEquals(null, find(items, "t0" + stamp));

        as(other, () -> CommunityJobs.topic("fresh" + stamp));
        FennelinPullToRefreshListView v = (FennelinPullToRefreshListView) a.findViewById(R.id.commentLv);
        // A pull-down from y=10 to y=300 refreshes the list, and the new topic then sits just
        // under the header, at index 1.
        drag(v, 10, 300);
        await(() -> find(f.adapter.getData(), "fresh" + stamp) != null);
        assertEquals("fresh" + stamp, ((TopicResponse.Topic) f.adapter.getData().get(1)).content);

        // Scrolls near the end so the last row becomes visible before the pull-up drag.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 2);
        await(() -> v.getRefreshableView().getLastVisiblePosition() == v.getRefreshableView().getCount() - 1);
        drag(v, 300, 10);
        await(() -> find(f.adapter.getData(), "t0" + stamp) != null);
        // After paging the list holds at least the header, "fresh" and t20 down to t0, which is 23
        // items, hence more than 22.
        assertTrue(f.adapter.getData().size() > 22);
    }

    @Test
    public void hotListOpensFromTheListAndATopicOpensItsDetailWithReplies() throws Exception {
        UserInfo other = user("hot", "");
        TopicResponse.Topic t = posted(other, "hot" + stamp);
        for (String said : new String[]{"r1" + stamp, "r2" + stamp}) {
            TopicResponse.Reply r = new TopicResponse.Reply();
            r.content = said;
            as(other, () -> new SocialApi().postReply(r, t.id, 0));
        }
        FragmentContainerAct a = topics();
        ListView rows = list(a, R.id.commentLv);
        // Clicking list row 2 opens the hot list in a new container.
        click(rows, 2);
        FragmentContainerAct hot = next(a, FragmentContainerAct.class);
        TopicHotListFragment hf = fragment(hot);
        await(() -> find(hf.adapter.getData(), "hot" + stamp) != null);
        // The click position is the topic's index in the hot list's adapter data.
        click(list(hot, R.id.commentLv), hf.adapter.getData().indexOf(find(hf.adapter.getData(), "hot" + stamp)));

        FragmentContainerAct d = next(hot, FragmentContainerAct.class);
        ListView replies = list(d, R.id.commentLv);
        // Row 1 is the reply count and rows 2 and 3 are the replies, newest first, so r2 precedes
        // r1.
        await(() -> replies.getAdapter().getCount() > 3);
        assertEquals("2条", text(row(replies, 1), R.id.commentNumStr));
        assertEquals("r2" + stamp, text(row(replies, 2), R.id.txt));
        assertEquals("r1" + stamp, text(row(replies, 3), R.id.txt));
    }

    @Test
    public void aReplyIsPostedUnlessEmptyOrOver300Characters() throws Exception {
        TopicResponse.Topic t = posted(user("asker", ""), "ask" + stamp);
        FragmentContainerAct d = detail(t);
        d.findViewById(R.id.replyBtn).performClick();
        EditText input = (EditText) d.findViewById(R.id.commmentTxt);
        // Cases in order: empty, 301 'x' characters (one over the 300 limit), and a valid reply;
        // only the first two are expected to toast.
        String[] tries = {"", new String(new char[301]).replace('\0', 'x'), "nice" + stamp};
        String[] toasts = {"回复不能为空", "回复不能超过300字"};
        for (int i = 0; i < 2; i++) {
            input.setText(tries[i]);
            d.findViewById(R.id.send).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Neither rejected input reached the server.
        assertEquals(0, new SocialApi().getReplyList(1, t.id, 0).replies.size());

        input.setText(tries[2]);
        d.findViewById(R.id.send).performClick();
        ListView rows = list(d, R.id.commentLv);
        TopicDetailFragment f = fragment(d);
        // More than 2 items means the posted reply row has appeared after the topic and count
        // rows.
        await(() -> f.adapter.getCount() > 2);
        assertEquals("nice" + stamp, text(row(rows, 2), R.id.txt));
        assertEquals("nice" + stamp, new SocialApi().getReplyList(1, t.id, 0).replies.get(0).content);
    }

    @Test
    public void aLikeTogglesAndTheCountFollows() throws Exception {
        UserInfo other = user("liked", "");
        TopicResponse.Topic t = posted(other, "like" + stamp);
        ListView rows = list(detail(t), R.id.commentLv);
        // Two clicks on the same control: the first likes (count 1, icon selected), the second
        // unlikes (the label is back, icon not selected), and the server's supportNum must follow,
        // 1 then 0.
        for (String want : new String[]{"1", "赞"}) {
            row(rows, 0).findViewById(R.id.support).performClick();
            assertEquals(want, text(row(rows, 0), R.id.supportNum));
            assertEquals(want.equals("1"), row(rows, 0).findViewById(R.id.supportIv).isSelected());
            // Copied into an effectively final local so that the lambda below can capture it.
            int count = want.equals("1") ? 1 : 0;
            await(() -> find(new SocialApi().getTopicList(1, 0, 0, me.udid).comms, "like" + stamp).supportNum == count);
        }
    }

    @Test
    public void aTopicsImageOpensLargeIsSharedAndGoesToTheLockScreen() throws Exception {
        TopicResponse.Topic t = posted(user("pics", ""), "pic" + stamp);
        FragmentContainerAct d = detail(t);
        ListView rows = list(d, R.id.commentLv);
        // Row 0, the topic itself, opens ViewLargeImgAct with the images under "IMGS"; the first
        // of them is the original image.
        click(rows, 0);
        Intent large = shadowOf(d).getNextStartedActivity();
        assertEquals(ViewLargeImgAct.class.getName(), large.getComponent().getClassName());
        assertEquals(t.getFirstOriImg().lUrl, ((List<TopicResponse.TopicImg>) large.getSerializableExtra("IMGS")).get(0).lUrl);

        // The cache file for the first image must not exist yet; adding the image to the lock
        // screen fills it, then starts CutImgAct with its Uri, the image id and the topic id.
        File cached = SApplication.getInstance().imageCache.get(t.getFirstImg().lUrl);
        assertFalse(cached.exists());
        row(rows, 0).findViewById(R.id.addImgToLockScreen).performClick();
        // CutImgAct starts only after the image is cached, so its start is awaited rather than
        // read at once.
        await(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent cut = shadowOf(d).getNextStartedActivity();
        assertEquals(CutImgAct.class.getName(), cut.getComponent().getClassName());
        assertEquals(Uri.fromFile(cached), cut.getParcelableExtra("fileUri"));
        assertEquals(t.getFirstImgId(), cut.getStringExtra("IMAGE_ID"));
        assertEquals(t.id, cut.getIntExtra("TOPIC_ID", 0));
        assertTrue(cached.exists());

        // Sharing shows a platform list; picking item 0 records a share whose imagePath is the
        // cached file and whose text is the topic's content.
        row(rows, 0).findViewById(R.id.share).performClick();
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(platforms).clickOnItem(0);
        HashMap<String, Object> shared = OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1);
        assertEquals(cached.getAbsolutePath(), shared.get("imagePath"));
        assertEquals("pic" + stamp, shared.get("text"));
    }

    @Test
    public void ownTopicIsDeleted() throws Exception {
        posted(me, "mine" + stamp);
        FragmentContainerAct centre = host(UserCenterFragment.class, me);
        ListView rows = list(centre, R.id.commentLv);
        // Waits until the user centre list has loaded the newly posted topic.
        await(() -> find(((UserCenterFragment) fragment(centre)).adapter.getData(), "mine" + stamp) != null);
        List<Object> items = ((UserCenterFragment) fragment(centre)).adapter.getData();
        int position = items.indexOf(find(items, "mine" + stamp));
        // getChildAt only covers visible rows, so the row is scrolled into view first and indexed
        // relative to the first visible position.
        rows.setSelection(position);
        await(() -> rows.getLastVisiblePosition() >= position);
        rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
        await(() -> find(items, "mine" + stamp) == null);
        // The topic must be gone from the screen and from the author's list on the server.
        assertEquals(null, find(new SocialApi().getTopicList(1, 2, me.userId, me.udid).comms, "mine" + stamp));
    }

    @Test
    public void aNewTopicIsReleasedWithAPickedAndCroppedImageAndShowsInTheList() throws Exception {
        FragmentContainerAct a = topics();
        // Walks the full release path: pick from the gallery, crop, write the text, send through
        // the service, then see the topic in the list.
        a.findViewById(R.id.sendPhoto).performClick();
        SelectOneImgAct select = next(a, SelectOneImgAct.class);
        ListView options = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.itemLv);
        // Item 1 of the chooser starts an ACTION_GET_CONTENT pick; the result is fed back with a
        // PNG's file Uri.
        options.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));

        // The picked image goes on to the crop action; a real CropImageAct is built from a copy of
        // that intent and confirmed, and its result is handed back to the picker.
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("com.fennelin.ps.action.image.crop", crop.getAction());
        CropImageAct cropper = Robolectric.buildActivity(CropImageAct.class, new Intent(crop)).setup().get();
        cropper.findViewById(R.id.btn_confirm).performClick();
        await(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        ReleaseTopicAct release = next(select, ReleaseTopicAct.class);
        ((EditText) release.findViewById(R.id.topicTxt)).setText("new" + stamp);
        release.findViewById(R.id.share_to_weixin).performClick(); // Sina Weibo only
        release.findViewById(TitleBarView.ID_RIGHT).performClick();
        // Release only starts ReleaseTopicService; Robolectric records the service instead of
        // running it, so it is built and started by hand below.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(ReleaseTopicService.class.getName(), send.getComponent().getClassName());
        // The share count is taken before sending, so the new share lands at index shares and must
        // name Sina Weibo.
        int shares = OnekeyShare.SHARED.size();
        Robolectric.buildService(ReleaseTopicService.class, send).create().startCommand(0, 1);
        await(release::isFinishing);
        assertEquals(shares + 1, OnekeyShare.SHARED.size());
        assertEquals(SinaWeibo.NAME, OnekeyShare.SHARED.get(shares).get("platform"));

        TopicListFragment f = fragment(a);
        // The list refreshes on its own after release, and the new topic must carry both image
        // versions.
        await(() -> find(f.adapter.getData(), "new" + stamp) != null);
        TopicResponse.Topic t = find(f.adapter.getData(), "new" + stamp);
        assertNotNull(t.getFirstImg());
        assertNotNull(t.getFirstOriImg());
    }

    @Test
    public void aRecreatedPickerShowsTheChooserAgainOnlyWhileItIsOpenElseWaitsForTheResult() throws Exception {
        // While the chooser is open, recreating the picker must show a new chooser. Once an item
        // has started the gallery, recreating must not show one again, and the pending result
        // still leads to the crop step.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SelectOneImgAct.start(from, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        ActivityController<SelectOneImgAct> c = Robolectric.buildActivity(SelectOneImgAct.class, shadowOf(from).getNextStartedActivity()).setup();
        Dialog chooser = ShadowAlertDialog.getLatestDialog();
        c.recreate();
        assertNotSame(chooser, ShadowAlertDialog.getLatestDialog());
        chooser = ShadowAlertDialog.getLatestDialog();
        ((ListView) chooser.findViewById(R.id.itemLv)).performItemClick(null, 1, 1);
        Intent gallery = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.recreate();
        assertSame(chooser, ShadowAlertDialog.getLatestDialog());
        shadowOf(c.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        assertEquals("com.fennelin.ps.action.image.crop", shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cancellingTheReleaseSendsNothing() {
        // With the image-file extras given, the left title button finishes the activity without
        // starting the release service.
        Intent i = new Intent(app, ReleaseTopicAct.class).putExtra("cutImgFile", "c").putExtra("largeImgFile", "l");
        ReleaseTopicAct release = Robolectric.buildActivity(ReleaseTopicAct.class, i).setup().get();
        ((EditText) release.findViewById(R.id.topicTxt)).setText("never");
        release.findViewById(R.id.title_left_button).performClick();
        assertTrue(release.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void postingWithoutANicknameOpensTheProfileInstead() {
        // A null user name makes the post button toast and open UserInfoAct instead; tearDown
        // restores the name.
        me.userName = null;
        FragmentContainerAct a = host(TopicListFragment.class, null);
        a.findViewById(R.id.sendPhoto).performClick();
        assertEquals(app.getString(R.string.finish_msg_before_release_topic), ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
