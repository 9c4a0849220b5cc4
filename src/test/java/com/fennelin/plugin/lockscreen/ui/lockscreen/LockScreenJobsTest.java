/*
 * Builds LockScreenAct under Robolectric over images written to the image store. It drives the
 * page with clicks, touch swipes, broadcasts and bus messages, checking the wallpaper flow, the
 * clock, date and battery, the gallery with its guides and summary bar, the unlock slider and the
 * content bar's buttons. Each test first empties the store; open(n) then writes n solid-colour
 * PNGs, inserts them as finished downloads, builds the activity and waits for the pager adapter to
 * fill. The flow shows the newest image first, so stored index n-1 sits at pager item 0, and every
 * controller built is torn down after the test.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.image.ImgDao;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.CutImgAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.GuidePageAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.PickImgFromGalleryAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.adapter.ImagePagerAdapter;
import com.fennelin.plugin.lockscreen.ui.setting.activity.SettingActivity;
import com.fennelin.ps.lockscreen.act.LockScreenAct;
import com.fennelin.ps.lockscreen.frament.CommunityJobs;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.time.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** The lock-screen page: wallpapers from the image store, clock, gallery, summary, unlock and the content bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
    /**
     * Each built controller is kept here so closeActivities can destroy those still alive.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /**
     * Images inserted by open, in insertion order, with index 0 the oldest.
     */
    private final List<ImgResponse.OneImg> stored = new ArrayList<ImgResponse.OneImg>();
    /**
     * The lock screen built by the latest open call.
     */
    private LockScreenAct act;

    @Before
    public void startTheServerAndEmptyTheStore() {
        CommunityJobs.me();
        ImgDao db = ImageManager.getInstance().getImageDb();
        // Deletes each row that query(-1) returns, so open starts from an empty store.
        for (ImgResponse.OneImg img : db.query(-1)) {
            db.delete(img.getId());
        }
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : controllers) {
            // Skips activities the test has already destroyed.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void opensWithTheNewestStoredWallpaperTheClockAndTheBattery() throws Exception {
        // The time is read before opening, so the check below accepts either this minute or the
        // one current after open, in case the minute turns in between.
        String before = TimeUtil.getTimeFormat().format(new Date());
        open(3);
        ViewPager flow = (ViewPager) act.findViewById(R.id.imgflow);
        assertEquals(0, flow.getCurrentItem());
        // With three images inserted, item 0 shows stored.get(2), the last one inserted.
        assertEquals(stored.get(2).getSubField().file, currentImage().getSubField().file);

        String time = text(R.id.contentbar_timebanner_time);
        assertTrue(time, time.equals(before) || time.equals(TimeUtil.getTimeFormat().format(new Date())));
        assertEquals(new SimpleDateFormat("M月dd日", Locale.getDefault()).format(new Date()), text(R.id.contentbar_date));
        ViewGroup week = (ViewGroup) act.findViewById(R.id.contentbar_week_banner);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives the banner
        // child index: a Wednesday (4) picks child 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(Color.WHITE, ((TextView) week.getChildAt(today)).getCurrentTextColor());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        // Level 45 out of scale 50 is 45 / 50 = 90 %, shown as "90%".
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        act.sendBroadcast(battery);
        idle();
        assertEquals("90%", text(R.id.topbar_battery_level));

        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 16);
        at.set(Calendar.MINUTE, 31);
        // 16:31 formats as "16:31" in 24-hour mode and as "4:31 PM" in 12-hour mode, so either
        // result is accepted.
        String clock = TimeUtil.getTimeFormat().format(at.getTime());
        assertTrue(clock, clock.equals("16:31") || clock.equals("4:31 PM"));

        // the clock sits on a blurred copy of the newest wallpaper
        final View content = act.findViewById(R.id.contentbar_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!(content.getBackground() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap blur = ((BitmapDrawable) content.getBackground()).getBitmap();
                // Image 2 is solid blue, so a blur of it stays blue at the centre pixel; the wait
                // holds until the background is a BitmapDrawable with that colour.
                return blur.getPixel(blur.getWidth() / 2, blur.getHeight() / 2) == COLOURS[2];
            }
        });
    }

    @Test
    public void contentTapEntersTheGalleryWhereSwipesMoveThroughTheImagesAndTheGuideShowsOnce() throws Exception {
        open(3);
        View flow = act.findViewById(R.id.imgflow);
        ViewPager main = (ViewPager) act.findViewById(R.id.viewPaper);
        // Tapping the content enters the gallery: the content hides and the horizontal guide
        // shows.
        click(R.id.contentbar_content);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.contentbar_content).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.guide_horizontal).getVisibility());
        // A right-to-left swipe moves to the next, older image, stored.get(1).
        swipe(flow, 0.9f, 0.1f);
        assertEquals(stored.get(1).getId(), currentImage().getId());
        assertEquals("the swipe moves the guide on", View.VISIBLE, act.findViewById(R.id.guide_vertical).getVisibility());
        click(R.id.guide_vertical);
        assertEquals(GuidePageAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Code 21 is posted, as the home-key steps post it when they close, before going back
        // through the flow.
        MessageBus.getInstance().post(new Message2(21, null));
        idle();
        // A left-to-right swipe returns to the newest image; two right-to-left swipes then reach
        // the oldest, stored.get(0), with the main pager still on item 0.
        swipe(flow, 0.1f, 0.9f);
        assertEquals(stored.get(2).getId(), currentImage().getId());
        swipe(flow, 0.9f, 0.1f);
        swipe(flow, 0.9f, 0.1f);
        assertEquals(stored.get(0).getId(), currentImage().getId());
        assertEquals(0, main.getCurrentItem());

        // One more swipe past the last image turns the main pager to item 1, and the vertical
        // guide disappears.
        swipe(flow, 0.9f, 0.1f);
        assertEquals("past the last image the topic page comes", 1, main.getCurrentItem());
        assertEquals(View.GONE, act.findViewById(R.id.guide_vertical).getVisibility());
        act.onBackPressed();
        // After back, code 16 is posted, as screen off does; entering the gallery again no longer
        // shows the horizontal guide.
        MessageBus.getInstance().post(new Message2(16, null));
        idle();
        click(R.id.contentbar_content);
        assertEquals(View.GONE, act.findViewById(R.id.guide_horizontal).getVisibility());
    }

    @Test
    public void swipingTheLockScreenShowsTheTopicListRefreshedAndBackReturns() throws Exception {
        // Adds a topic with a unique text, so the refreshed list ends up with more rows than at
        // open.
        CommunityJobs.topic("on the lock screen " + System.nanoTime());
        open(2);
        ViewPager main = (ViewPager) act.findViewById(R.id.viewPaper);
        final ListView topics = CommunityJobs.list(act, R.id.commentLv);
        // Row count before the swipe; the wait below passes once the refresh adds rows.
        final int empty = topics.getAdapter().getCount();
        swipe(act.findViewById(R.id.imgflow), 0.9f, 0.1f);
        assertEquals(1, main.getCurrentItem());
        assertEquals("the wallpaper stays", stored.get(1).getId(), currentImage().getId());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return topics.getAdapter().getCount() > empty;
            }
        });
        act.onBackPressed();
        assertEquals(0, main.getCurrentItem());
    }

    @Test
    public void aTapInTheGalleryShowsTheSummaryAndATapOutsideHidesIt() throws Exception {
        open(2);
        click(R.id.contentbar_content);
        View summary = act.findViewById(R.id.summarybar_container);
        View firstBar = act.findViewById(R.id.lockscreen_firstbar);
        assertEquals(View.GONE, summary.getVisibility());
        // Tapping the flow in gallery mode shows the summary and hides the first bar.
        tap(act.findViewById(R.id.imgflow));
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(View.INVISIBLE, firstBar.getVisibility());
        assertTrue(text(R.id.summarybar_content).contains("×"));

        click(R.id.summarybar_container);
        assertEquals(View.GONE, summary.getVisibility());
        assertEquals(View.VISIBLE, firstBar.getVisibility());
    }

    @Test
    public void theSummaryMenuFollowsItsTypeAndDeleteTakesTheImageOutOfStoreAndFlow() throws Exception {
        open(2);
        click(R.id.contentbar_content);
        tap(act.findViewById(R.id.imgflow));
        // type 13: save, the second bar's share, delete
        assertEquals(View.VISIBLE, act.findViewById(R.id.summarybar_bottombar_save).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.summarybar_bottombar_share).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.summarybar_bottombar_share2).getVisibility());
        // Deleting removes the shown image, stored.get(1), from both the store and the flow,
        // leaving stored.get(0) shown and the summary closed.
        click(R.id.summarybar_bottombar_delete);
        assertEquals(1, ImageManager.getInstance().getImageDb().query(0).size());
        assertEquals(1, flowImages().size());
        assertEquals(stored.get(0).getId(), currentImage().getId());
        assertEquals(View.GONE, act.findViewById(R.id.summarybar_container).getVisibility());
        View lock = act.findViewById(R.id.lockbar_lockview);
        // The drag starts 0.4 of the view's height in from its left edge and ends at the right
        // edge; for a 1000 × 100 px view the start fraction is 0.04, or x = 40 px.
        swipe(lock, 0.4f * lock.getHeight() / lock.getWidth(), 1f);
        assertTrue("the bar is back and unlocks", act.isFinishing());
    }

    @Test
    public void anEmptyStoreShowsTheDefaultWallpaperWithoutASummary() throws Exception {
        open(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flowImages().size() == 1;
            }
        });
        // With no stored images, the flow holds one built-in image, for which isApkImg is true,
        // and a tap on it opens no summary.
        assertTrue(currentImage().isApkImg());
        click(R.id.contentbar_content);
        tap(act.findViewById(R.id.imgflow));
        assertEquals(View.GONE, act.findViewById(R.id.summarybar_container).getVisibility());
    }

    @Test
    public void slidingTheUnlockControlToTheEndClosesTheLockScreen() throws Exception {
        open(1);
        View lock = act.findViewById(R.id.lockbar_lockview);
        // Dragging to the middle leaves the lock screen open; only a drag to the far end finishes
        // it.
        swipe(lock, 0.4f * lock.getHeight() / lock.getWidth(), 0.5f);
        assertTrue("half way does not unlock", !act.isFinishing());
        swipe(lock, 0.4f * lock.getHeight() / lock.getWidth(), 1f);
        assertTrue(act.isFinishing());
    }

    @Test
    public void theLockBarButtonDoesWhatTheFlagSelects() throws Exception {
        // Flag "4" starts the image manager action and flag "1" the still image camera.
        assertEquals("com.fennelin.ps.lockscreen.img.action.manager", lockBarButtonOpens("4").getAction());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", lockBarButtonOpens("1").getAction());

        Intent pick = lockBarButtonOpens("2");
        assertEquals(PickImgFromGalleryAct.class.getName(), pick.getComponent().getClassName());
        ActivityController<PickImgFromGalleryAct> picker = Robolectric.buildActivity(PickImgFromGalleryAct.class, pick).setup();
        controllers.add(picker);
        idle();
        // While the picker runs, the lock screen's first bar is hidden.
        assertEquals("the lock screen steps aside", View.INVISIBLE, act.findViewById(R.id.lockscreen_firstbar).getVisibility());
        Intent gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        Uri picked = Uri.fromFile(new File("/sdcard/picked.jpg"));
        // Feeding the gallery result back starts CutImgAct with the picked uri in fileUri and
        // finishes the picker; after idling, the first bar shows again.
        shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cut = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(CutImgAct.class.getName(), cut.getComponent().getClassName());
        assertEquals(picked, cut.getParcelableExtra("fileUri"));
        assertTrue(picker.get().isFinishing());
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.lockscreen_firstbar).getVisibility());
    }

    @Test
    public void theOpenButtonOpensSettingsAtMostOncePer1600ms() throws Exception {
        open(1);
        // Two quick clicks start SettingActivity only once; the button stays disabled and the
        // first bar hidden until code 9 is posted.
        click(R.id.topbar_open);
        click(R.id.topbar_open);
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.lockscreen_firstbar).getVisibility());
        assertTrue(!act.findViewById(R.id.topbar_open).isEnabled());

        MessageBus.getInstance().post(new Message2(9, null));
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.lockscreen_firstbar).getVisibility());
        assertTrue(act.findViewById(R.id.topbar_open).isEnabled());
    }

    @Test
    public void anImageAddedThroughCutImgActComesFirstInTheFlow() throws Exception {
        open(2);
        Intent start = new Intent(act, CutImgAct.class);
        // Uses the first stored image's file as the picked picture and passes request code 1.
        start.putExtra("fileUri", Uri.fromFile(new File(stored.get(0).getSubField().file)));
        start.putExtra("requestCode", 1);
        ActivityController<CutImgAct> cut = Robolectric.buildActivity(CutImgAct.class, start).setup();
        controllers.add(cut);
        // CutImgAct asks a crop activity for a result; the crop's output extra names the file it
        // writes.
        Intent crop = shadowOf(cut.get()).getNextStartedActivityForResult().intent;
        File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cut.recreate(); // turned while the crop screen is open
        // The recreated activity does not start a second crop request.
        assertNull(shadowOf(cut.get()).getNextStartedActivityForResult());
        // Writes a white PNG to the crop output before returning RESULT_OK with its uri.
        writePng(output, Color.WHITE);
        shadowOf(cut.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(output)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flowImages().size() == 3;
            }
        });
        assertEquals(0, ((ViewPager) act.findViewById(R.id.imgflow)).getCurrentItem());
        // The new image sits at pager item 0 and matches the third row that query(0) returns after
        // the crop.
        assertEquals(ImageManager.getInstance().getImageDb().query(0).get(2).getId(), currentImage().getId());
    }

    /**
     * Sets the content bar flag through AppConfig, opens one image, clicks the lock bar button and
     * returns the activity it started.
     */
    private Intent lockBarButtonOpens(String flag) throws Exception {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("LOCK_SCREEN_CONTENT_BAR_FLAG", flag);
        AppConfig.init(RuntimeEnvironment.getApplication(), config);
        open(1);
        click(R.id.lockbar_btn);
        return shadowOf(act).getNextStartedActivity();
    }

    private void open(int images) throws Exception {
        for (int i = 0; i < images; i++) {
            // Files are named img0, img1, … in the app's image directory, and their colours cycle
            // through red, green and blue.
            File file = new File(StorageUtil.getImgDir(RuntimeEnvironment.getApplication()), "img" + i);
            writePng(file, COLOURS[i % COLOURS.length]);
            ImgResponse.OneImg img = new ImgResponse.OneImg();
            img.getSubField().file = file.getAbsolutePath();
            img.getSubField().downloadState = ImgDao.DOWNLOAD_FINISHED;
            // insert returns the row id, which is kept on the image so the tests can compare ids.
            img.getSubField().id = ImageManager.getInstance().getImageDb().insert(img);
            stored.add(img);
        }
        ActivityController<LockScreenAct> c = Robolectric.buildActivity(LockScreenAct.class).setup();
        controllers.add(c);
        act = c.get();
        // Loading is asynchronous. The wait needs at least one flow item, which an empty store
        // also provides through the built-in image.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flowImages().size() > 0;
            }
        });
    }

    private List<ImgResponse.OneImg> flowImages() {
        // The adapter's image list is the flow in pager order.
        return ((ImagePagerAdapter) ((ViewPager) act.findViewById(R.id.imgflow)).getAdapter()).getImages();
    }

    private ImgResponse.OneImg currentImage() {
        return flowImages().get(((ViewPager) act.findViewById(R.id.imgflow)).getCurrentItem());
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the assert catches
        // clicks that do nothing; idling then runs the posted work.
        assertTrue(act.findViewById(id).performClick());
        idle();
    }

    private void tap(View v) {
        // A tap is a swipe that starts and ends at 0.9 of the width, so none of its moves travels
        // any distance.
        swipe(v, 0.9f, 0.9f);
    }

    /** Drags across the view at mid height, from and to the given fractions of its width. */
    private void swipe(View v, float from, float to) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Mid height of the view, in window coordinates.
        float y = loc[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends the down event at the start point, ten moves 10 ms apart along the line, and the
        // up event at t + 110 ms; for from 0.9 and to 0.1, the fifth move lands at 0.9 − 0.8 × 5 /
        // 10 = 0.5 of the width.
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + from * v.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = loc[0] + (from + (to - from) * i / 10) * v.getWidth();
            act.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, loc[0] + to * v.getWidth(), y, 0));
        idle();
    }

    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    private static void writePng(File file, int colour) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A 16 × 16 bitmap filled with one colour, so every pixel, blurred or not, has that
        // colour.
        Bitmap png = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        png.eraseColor(colour);
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Idles before each check and sleeps 20 ms after each miss, for up to 200 tries (about 4 s
        // of sleep), then fails with "timed out".
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
