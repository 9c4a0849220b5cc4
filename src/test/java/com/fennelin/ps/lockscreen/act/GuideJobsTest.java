/*
 * Drives the first start of the app under Robolectric. It checks that the application boots with a
 * non-empty uid and that the image loader's disk cache has the same class as the application's
 * imageCache. It then walks the three-page guide to its enter button and expects an intent with
 * the lock screen action and a finishing guide, and checks that a later start skips straight to
 * the lock screen. Last, it checks that resuming the guide fills the image store with ten images
 * only once. ImageLoader and ImageManager are singletons for the whole process, so store and cache
 * state carries across tests.
 */
package com.fennelin.ps.lockscreen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ps.lockscreen.SApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The first start: the app boots, the guide shows, hands on to the lock screen, and fills the image store. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
    /**
     * The hand-off is matched by this action string, not by a component class, so the tests
     * compare it with getAction().
     */
    private static final String LOCK_SCREEN = "com.fennelin.ls.intent.action.LockScreenAct";

    @Test
    public void bootsWithTheLoaderOnTheSharedDiskCache() {
        SApplication app = SApplication.getInstance();
        assertNotNull(app);
        // The uid must be set at boot, because the rest of the app reads it.
        assertFalse(app.uid.isEmpty());
        // TopicAdapter looks loaded images up in imageCache, so the loader must write there (the
        // loader is a process singleton: it keeps the cache of the first test's application).
        assertSame(app.imageCache.getClass(), ImageLoader.getInstance().getDiskCache().getClass());
    }

    @Test
    public void firstStartShowsThreePagesAndTheLastHandsOnToTheLockScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPaper);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.navBar);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(dots.getChildAt(0).isSelected());

        // setCurrentItem only schedules the page-change work, so the main looper is idled before
        // the dots are checked; without it dot 2 would not yet be selected.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // The pager keeps neighbouring pages attached, so several page views exist at once, but
        // the enter button is expected to be visible only on the third page.
        View enter = visibleEnterButton(pager);
        assertNotNull("page 3 shows the enter button", enter);
        enter.performClick();
        // This call pops the recorded intent, so each started activity can be read once.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LOCK_SCREEN, next.getAction());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void secondStartSkipsTheGuide() {
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewPaper);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Entering from the last page is what lets the second build skip the guide within this
        // test.
        visibleEnterButton(pager).performClick();

        GuideActivity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(LOCK_SCREEN, shadowOf(second).getNextStartedActivity().getAction());
        assertTrue(second.isFinishing());
    }

    @Test
    public void firstResumePutsTheBuiltInWallpapersIntoTheStoreOnce() throws Exception {
        Robolectric.buildActivity(GuideActivity.class).setup();
        // The store fills asynchronously after resume, so the test polls instead of reading it
        // once.
        List<ImgResponse.OneImg> imgs = waitForImages(10);
        assertEquals(10, imgs.size());
        for (ImgResponse.OneImg img : imgs) {
            assertTrue(img.isLockImg());
            // Each stored image must point to a file that was actually written, not an empty
            // placeholder.
            assertTrue(new File(img.getSubField().file).length() > 0);
        }

        Robolectric.buildActivity(GuideActivity.class).setup();
        // This wait gives a second fill the chance to run, so that an unchanged count of ten shows
        // that no duplicates were added.
        Thread.sleep(500);
        assertEquals(10, ImageManager.getInstance().getImageDb().query(-1).size());
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, and returns the last query even
     * when it is short, so the caller's size assertion reports the shortfall.
     */
    private static List<ImgResponse.OneImg> waitForImages(int count) throws InterruptedException {
        List<ImgResponse.OneImg> imgs = null;
        for (int i = 0; i < 100; i++) {
            imgs = ImageManager.getInstance().getImageDb().query(-1);
            if (imgs.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        return imgs;
    }

    /**
     * Searches every attached page because the pager's child order need not follow page order;
     * returns null when no page shows the enter button.
     */
    private static View visibleEnterButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.exper);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                return enter;
            }
        }
        return null;
    }
}
