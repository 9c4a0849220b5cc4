/*
 * Exercises the settings screen, the home-key guide and steps, and the Launcher activity under
 * Robolectric. It checks which activities each click starts, what settings change in the system
 * and on the lock screen, and which bus messages are posted. Codes 9 and 21 are recorded into
 * posted as they arrive, and tearDown unregisters the same listener. installHomeApp registers a
 * second home app with the shadow package manager so the launcher chooser has an entry to list.
 */
package com.fennelin.plugin.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.library.ui.activity.MainActivity;
import com.fennelin.plugin.lockscreen.service.CoreService;
import com.fennelin.plugin.lockscreen.service.KeyguardService;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.GuidePageAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.Launcher;
import com.fennelin.plugin.lockscreen.ui.lockscreen.bar.ContentBar;
import com.fennelin.plugin.lockscreen.ui.setting.activity.LockHomeKeyAct;
import com.fennelin.plugin.lockscreen.ui.setting.activity.SettingActivity;
import com.fennelin.ps.lockscreen.act.LockScreenAct;
import com.fennelin.stub.server.StubServer;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.event.MessageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Settings, the home-key guide and steps, and the launcher that keeps HOME on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> posted = new ArrayList<>();
    /**
     * Keeps only the codes, in posting order, so the tests compare them as integers.
     */
    private final MessageListener recorder = m -> posted.add(m.getCode());

    @Before
    public void setUp() {
        StubServer.start();
        // The flag is static and outlives the lock screens of earlier tests.
        MainActivity.isActive = false;
        // So is the open button's last tap, which would swallow a tap within 1.6 s of another class's.
        ReflectionHelpers.setStaticField(ContentBar.class, "lastOpenClick", 0L);
        for (int code : new int[]{9, 21}) {
            MessageBus.getInstance().register(code, recorder);
        }
    }

    @After
    public void tearDown() {
        for (int code : new int[]{9, 21}) {
            MessageBus.getInstance().unregister(code, recorder);
        }
    }

    /**
     * Runs the main-looper work that clicks and broadcasts have posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpensFromTheLockScreenAndReturnsToIt() {
        LockScreenAct lock = Robolectric.buildActivity(LockScreenAct.class).setup().get();
        // Tapping the lock screen's open button starts SettingActivity; that intent is reused to
        // build the settings screen.
        lock.findViewById(R.id.topbar_open).performClick();
        idle();
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Closing settings finishes the activity and posts code 9.
        settings.findViewById(R.id.toolset_close).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(posted.contains(9));
    }

    @Test
    public void turningTheLockScreenOffStopsScreenOffFromOpeningIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View option = settings.findViewById(R.id.open_lock_screen_option);
        // The lock screen option starts out selected; one click turns it off.
        assertTrue(settings.findViewById(R.id.open_lock_screen_iv).isSelected());
        option.performClick();
        assertFalse(settings.findViewById(R.id.open_lock_screen_iv).isSelected());

        Robolectric.buildService(KeyguardService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the lock screen turned off, screen off starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turned on again, the services come back at once.
        option.performClick();
        // Turning the option on again starts CoreService at once; it is found by draining the
        // started-service queue.
        assertNotNull(BackgroundJobsTest.startedService(app, CoreService.class));
    }

    @Test
    public void turningTheBlurOffHidesTheContent() {
        LockScreenAct lock = Robolectric.buildActivity(LockScreenAct.class).setup().get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.contentbar_content).getVisibility());
        // After idling, the blur switch in settings hides the content of the lock screen that is
        // already open. The next lock screen built also starts with it hidden, so the choice is
        // kept.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.show_blur_img).performClick();
        idle();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.contentbar_content).getVisibility());

        LockScreenAct next = Robolectric.buildActivity(LockScreenAct.class).setup().get();
        assertEquals(View.INVISIBLE, next.findViewById(R.id.contentbar_content).getVisibility());
    }

    @Test
    public void theLockTimeListSelectsOne() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.lockTimeLv);
        // Tapping the lock time entry shows the list.
        settings.findViewById(R.id.lockTime).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Picking position 2 writes 60000 ms, one minute, to SCREEN_OFF_TIMEOUT, relabels the
        // entry and hides the list again.
        list.performItemClick(null, 2, 2);
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("Screen timeout: 1 minute", ((TextView) settings.findViewById(R.id.lockTime)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        // Each row is rebuilt from the adapter; only position 2 has its dot selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 2, row.findViewById(R.id.select_dot).isSelected());
        }
    }

    @Test
    public void theHomeKeyGuideSkipsOrGoesOnToTheHomeKeySteps() {
        GuidePageAct skipped = Robolectric.buildActivity(GuidePageAct.class).setup().get();
        // The left button skips: the guide finishes and exactly one message is posted.
        skipped.findViewById(R.id.btn_left).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(1, posted.size());

        GuidePageAct guide = Robolectric.buildActivity(GuidePageAct.class).setup().get();
        // The right button starts LockHomeKeyAct without posting anything, so the count stays at
        // one.
        guide.findViewById(R.id.btn_right).performClick();
        Intent steps = shadowOf(guide).getNextStartedActivity();
        assertEquals(LockHomeKeyAct.class.getName(), steps.getComponent().getClassName());
        assertEquals(1, posted.size());

        ActivityController<LockHomeKeyAct> controller = Robolectric.buildActivity(LockHomeKeyAct.class, steps).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.content_listview);
        // The steps list has two rows.
        assertEquals(2, list.getAdapter().getCount());
        // a new row for the second step, whose content still sits in the row on screen
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Press HOME", ((TextView) row.findViewById(R.id.btn_confirm)).getText().toString());
        // The title's left button, with the destroy that follows, brings the second message, code
        // 21.
        controller.get().findViewById(R.id.title_left_button).performClick();
        controller.pause().stop().destroy();
        assertEquals(2, posted.size());
        assertEquals(21, (int) posted.get(1));
    }

    /** Installs another home app, as the phone's own launcher. */
    private ComponentName installHomeApp() {
        // Builds a resolve entry for a HOME activity in another package with the label "Phone
        // home"; the shadow package manager returns it for the MAIN/HOME intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.home";
        info.activityInfo.name = "com.example.home.Home";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.home";
        info.nonLocalizedLabel = "Phone home";
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, info);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void theChooserListsTheLaunchersButNotThisAppAndTheNextHomeForwardsToThePickedOne() {
        ComponentName phoneHome = installHomeApp();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The chooser dialog's container holds the list as its first child.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0);
        // Only the installed home app is listed, not this app's own launcher.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Phone home", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Picking the row finishes the chooser and keeps the choice for later HOME presses.
        list.performItemClick(row, 0, 0);
        assertTrue(launcher.isFinishing());

        Launcher next = Robolectric.buildActivity(Launcher.class).setup().get();
        // The next Launcher start forwards to the picked home component.
        assertEquals(phoneHome, shadowOf(next).getNextStartedActivity().getComponent());
    }

    @Test
    public void whileTheLockScreenShowsHomeKeepsIt() {
        installHomeApp();
        // First picks the phone's home app in the chooser so the launcher has a target.
        Robolectric.buildActivity(Launcher.class).setup();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0))
                .performItemClick(null, 0, 0);

        Robolectric.buildActivity(LockScreenAct.class).setup();
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // With a lock screen open, HOME finishes the launcher and starts nothing, so the lock
        // screen stays in front.
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
