/*
 * Drives the lock screen's background work under Robolectric against a local stub server at HOST.
 * Opening the lock screen starts CoreService and KeyguardService and schedules alarms. Screen-off
 * and screen-on broadcasts post bus messages. A shadowed geocoder and simulated GPS fixes set the
 * city whose weather the content bar shows, and firing the task alarms fetches the common data and
 * downloads its image. Each test starts the stub server and records bus messages with codes 1, 15
 * and 16 into one list, read in posting order through codes(); waitFor and fire both drain the
 * main looper so posted callbacks run before assertions.
 */
package com.fennelin.plugin.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.weather.ImageDownloader;
import com.fennelin.plugin.lockscreen.service.CoreService;
import com.fennelin.plugin.lockscreen.service.KeyguardService;
import com.fennelin.ps.lockscreen.act.LockScreenAct;
import com.fennelin.ps.lockscreen.frament.CommunityJobs;
import com.fennelin.stub.server.StubServer;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.event.MessageListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The lock screen in the background: services, screen off/on, location, weather and the periodic tasks. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Base URL of the stub server; get() and the upload in the thirty-minute test append their
     * paths to it.
     */
    static final String HOST = "http://127.0.0.1:8765";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by recorder in posting order; it starts empty for each test because JUnit builds a
     * new instance per test.
     */
    private final List<Message2> posted = new ArrayList<>();
    /**
     * One listener object is both registered and unregistered, so tearDown hands the bus the same
     * reference that setUp gave it.
     */
    private final MessageListener recorder = posted::add;

    @Before
    public void setUp() {
        StubServer.start();
        for (int code : new int[]{1, 15, 16}) {
            MessageBus.getInstance().register(code, recorder);
        }
        // Grants both location permissions so that the fixes simulated by moveTo reach the app's
        // location code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        for (int code : new int[]{1, 15, 16}) {
            MessageBus.getInstance().unregister(code, recorder);
        }
        StubServer.start();
    }

    /**
     * Polls the condition up to 400 times, sleeping 10 ms and idling the main looper between
     * tries, so it gives up after about 4 s of sleep; the last call is asserted, so a timeout
     * fails with "timed out" instead of passing.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Drains the queue of started services until it meets one for cls, returning it, or null once
     * the queue runs out; intents passed over on the way are consumed, so the order of lookups
     * matters.
     */
    static Intent startedService(Application app, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Projects the recorded messages onto their codes, keeping posting order.
     */
    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (Message2 m : posted) {
            codes.add(m.getCode());
        }
        return codes;
    }

    @Test
    public void openingTheLockScreenStartsCoreServiceItsTasksAndKeyguardService() throws Exception {
        Robolectric.buildActivity(LockScreenAct.class).setup();
        Intent core = startedService(app, CoreService.class);
        assertNotNull(core);
        // Runs CoreService's start command; the KeyguardService lookup below expects that intent
        // to be queued after CoreService's, since startedService drops the intents it passes.
        Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);

        Intent keyguard = startedService(app, KeyguardService.class);
        // The KeyguardService start asks for an image update check through its
        // IS_CHECK_UPDATE_IMGS extra.
        assertTrue(keyguard.getBooleanExtra("IS_CHECK_UPDATE_IMGS", false));
        List<Long> intervals = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            intervals.add(alarm.interval);
        }
        // Sorting makes the check independent of scheduling order; 30 × 60 × 1000 gives 1,800,000
        // ms and 60 × 60 × 1000 gives 3,600,000 ms.
        Collections.sort(intervals);
        // CoreService's own alarm, the 30-minute task and the hourly task.
        assertEquals(Arrays.asList(1800000L, 1800000L, 3600000L), intervals);

        // A user never located: the common data comes back with no city, and no place is kept for the next lock screen.
        final boolean[] fetched = {false};
        CommunityJobs.as(CommunityJobs.user("newcomer", ""), () -> {
            Robolectric.buildService(KeyguardService.class, keyguard).create().startCommand(0, 1);
            CommonDataManager.getInstance().fetch(new RequestCallback() {
                @Override
                public void onFinish() {
                    // A one-element array lets the callback set the flag that waitFor polls, since
                    // a captured local cannot be reassigned.
                    fetched[0] = true;
                }
            });
            return null;
        });
        waitFor(() -> fetched[0]);
        // With no city located, getImageInfo returns null, and the lock screen built next has to
        // open without any stored place.
        assertNull(CommonDataManager.getInstance().getImageInfo(app));
        Robolectric.buildActivity(LockScreenAct.class).setup();
    }

    /**
     * Reads every alarm the shadow AlarmManager holds for the app's alarm service during this
     * test.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void screenOffOpensTheLockScreenAndPosts16AndScreenOnPosts15() {
        // Creating KeyguardService registers its screen receivers; the broadcasts below are
        // dispatched only when the main looper idles.
        Robolectric.buildService(KeyguardService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off starts the lock screen by intent action, not by class, and posts code 16 as
        // the first recorded message.
        assertEquals("com.fennelin.ls.intent.action.LockScreenAct", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(16), codes());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen on starts no activity and appends code 15, so the list reads [16, 15].
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList(16, 15), codes());
    }

    /** The phone's geocoding service: it names the place of every fix after the city the phone is in. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric calls the shadow method on its own instance; moveTo sets it
         * before each fix, and it keeps its value between tests.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /** Moves the phone: the next fix is in this city. */
    private void moveTo(String city, double lat) {
        CityGeocoder.city = city;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        // Longitude stays fixed; only latitude differs between the two cities' fixes.
        location.setLongitude(120.1);
        location.setTime(System.currentTimeMillis());
        // Pushes the fix through the shadow LocationManager to the app's registered location
        // listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static JsonObject get(String pathAndQuery) throws Exception {
        // Fetches a stub-server path and parses the whole UTF-8 body as one JSON object;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(HOST + pathAndQuery).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class);
        }
    }

    private static String forecastOf(String city) throws Exception {
        // Asks the stub server for the city's forecast with the name URL-encoded, then takes
        // today's entry, the first of forcastInfos.
        JsonObject today = get("/common/weather?city=" + URLEncoder.encode(city, "UTF-8"))
                .getAsJsonArray("forcastInfos").get(0).getAsJsonObject();
        // Builds the content bar's expected text, night then day: nightTemp 12 and dayTemp 20 give
        // "12° ~ 20°".
        return today.get("nightTemp").getAsInt() + "° ~ " + today.get("dayTemp").getAsInt() + "°";
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void aFixGivesTheCityWithoutShiAndTheContentBarShowsItsWeatherAndASecondCityItsOwn() throws Exception {
        final TextView first = (TextView) Robolectric.buildActivity(LockScreenAct.class).setup().get()
                .findViewById(R.id.contentbar_weather_forcast);
        // The geocoder answers "宁波市". The forecast and the image downloader's record use the name
        // without the trailing 市, while the common data's image info keeps the full name.
        moveTo("宁波市", 29.8);
        final String ningbo = forecastOf("宁波");
        waitFor(() -> ningbo.equals(first.getText().toString()));
        assertEquals("宁波", ImageDownloader.getInstance().getRecord().city);
        assertEquals("宁波市", CommonDataManager.getInstance().getImageInfo(app).city);

        // Later the phone is in another city; the 30-minute task picks the new place up.
        Robolectric.buildService(CoreService.class).create();
        moveTo("温州市", 28.0);
        // Fires the thirty-minute task alarm, which is expected to pick up the new fix and store
        // 温州市 in the common data.
        fire(1800000L);
        waitFor(() -> "温州市".equals(CommonDataManager.getInstance().getImageInfo(app).city));
        // A fresh lock screen is built so its content bar loads the forecast for the new city.
        final TextView second = (TextView) Robolectric.buildActivity(LockScreenAct.class).setup().get()
                .findViewById(R.id.contentbar_weather_forcast);
        final String wenzhou = forecastOf("温州");
        waitFor(() -> wenzhou.equals(second.getText().toString()));
        assertEquals("温州", ImageDownloader.getInstance().getRecord().city);
    }

    /** Fires the task alarm with this interval (the periodic tasks are broadcast alarms). */
    private void fire(long interval) throws Exception {
        // Sends every broadcast alarm whose repeat interval equals the argument, leaving any
        // non-broadcast alarm with the same interval alone, then idles the main looper so the
        // receivers run.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            if (alarm.interval == interval && alarm.operation.isBroadcast()) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theThirtyMinuteTaskFetchesTheCommonDataAndTheHourlyTaskDownloadsItsImage() throws Exception {
        // Somebody in the city shares a photo: it becomes the city's image of the common data.
        HttpURLConnection upload = (HttpURLConnection) new URL(HOST + "/img/upload").openConnection();
        // Posts four bytes to the upload endpoint; the response JSON carries the stored image's
        // key under img.key.
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        String key = new Gson().fromJson(new String(upload.getInputStream().readAllBytes(), "UTF-8"), JsonObject.class)
                .getAsJsonObject("img").get("key").getAsString();
        get("/social/topic/post?udid=other&content=hi&city=" + URLEncoder.encode("丽水", "UTF-8") + "&imgIds=" + key);
        // Stores 丽水 as the known city in the common_data preferences so the thirty-minute task
        // asks for that city's data; commit() writes synchronously, before CoreService starts.
        app.getSharedPreferences("common_data", Context.MODE_PRIVATE).edit()
                .putString("IMAGE_INFO", "{\"city\":\"丽水\"}").commit();

        Robolectric.buildService(CoreService.class).create();
        fire(1800000L);
        // Waits for the task to fill in the image url, which must end with the uploaded key.
        waitFor(() -> CommonDataManager.getInstance().getImageInfo(app).url != null);
        assertTrue(CommonDataManager.getInstance().getImageInfo(app).url.endsWith(key));

        // The hourly task downloads that image and posts code 1 with the stored image as its data.
        fire(3600000L);
        waitFor(() -> codes().contains(1));
        ImgResponse.OneImg img = (ImgResponse.OneImg) posted.get(codes().indexOf(1)).getData();
        // The downloaded file holds the uploaded four bytes, and a positive id shows the image was
        // inserted into the store.
        assertEquals(4, new File(img.getSubField().file).length());
        assertTrue(img.getSubField().id > 0);
    }

    @Test
    public void aFailedWeatherRequestLetsTheNextOneRetry() throws Exception {
        // With the stub server stopped, the weather request fails and onFailure sets the flag.
        StubServer.stop();
        final boolean[] failed = {false};
        ImageDownloader.getInstance().requestWeather("舟山", new RequestCallback() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);

        // After the restart, the stored city 舟山市 makes the new lock screen ask for the weather for
        // 舟山 again; the test passes only if the earlier failure does not block that request.
        StubServer.start();
        app.getSharedPreferences("common_data", Context.MODE_PRIVATE).edit()
                .putString("IMAGE_INFO", "{\"city\":\"舟山市\"}").commit();
        final TextView forecast = (TextView) Robolectric.buildActivity(LockScreenAct.class).setup().get()
                .findViewById(R.id.contentbar_weather_forcast);
        final String zhoushan = forecastOf("舟山");
        waitFor(() -> zhoushan.equals(forecast.getText().toString()));
    }
}
