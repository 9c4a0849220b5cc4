/*
 * Builds the lock screen's content bar: clock, date, weekday banner, battery level, weather and a
 * lock-bar button whose action comes from a config flag. initViews wires the views, registers the
 * battery and minute-tick receivers and runs the first time, weekday and weather updates;
 * onDestroy unregisters the receivers. Clicks, unlocks and weather answers are handled by separate
 * listener and callback objects that reach back into package-private fields such as lockFlags,
 * weatherRequested and lastOpenClick. Weather uses the location CommonDataManager already holds,
 * or requests one with locationCallback, and is refetched only when the stored record has expired.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.weather.WeatherInfo;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.location.LocationListener;
import com.fennelin.ls.common.module.common.weather.ImageDownloader;
import com.fennelin.ls.common.module.common.weather.WeatherRecord;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.lockscreen.controller.BlurController;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.plugin.lockscreen.widget.UnlockView;
import com.fennelin.util.device.NetworkUtil;
import com.fennelin.util.time.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContentBar extends BaseBar {
    private View contentView;
    private ImageView weatherIcon;
    private TextView weatherForecast;
    private TextView timeBanner;
    private TextView dateText;
    private View openButton;
    private TextView timeText;
    private TextView batteryText;
    private BatteryReceiver batteryReceiver;
    private TimeTickReceiver timeTickReceiver;
    private UnlockView unlockView;
    /**
     * Static, so the open-button throttle is shared by every ContentBar instance, including one
     * built for a new lock screen.
     */
    static long lastOpenClick;
    /**
     * -1 means no weekday is highlighted yet; otherwise 0 for Sunday to 6, the child index in the
     * week banner.
     */
    private int lastWeekDay = -1;
    private BlurController blurController;
    /**
     * Milliseconds that must pass between two accepted open-button clicks.
     */
    final long clickInterval = 1600;
    /**
     * Read in initLockBar; ContentBarClickListener picks the lock-bar action from the same bits.
     */
    int lockFlags;

    /**
     * Stops applyLocation from sending another request for an expired record while one is pending.
     */
    boolean weatherRequested;
    RequestCallback weatherCallback;
    LocationListener locationCallback;
    View.OnClickListener clickListener;
    UnlockView.OnUnlockListener unlockListener;

    public ContentBar(Activity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
        weatherCallback = new WeatherCallback(this);
        locationCallback = new LocationCallback(this);
        clickListener = new ContentBarClickListener(this);
        unlockListener = new UnlockListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_contentbar;
    }

    @Override
    protected void initViews() {
        // initTopBar has to run before anything calls setLocked, which touches timeText.
        initTopBar();
        initLockBar();

        timeTickReceiver = new TimeTickReceiver();
        timeTickReceiver.register();

        weatherIcon = (ImageView) findViewById(R.id.contentbar_weather_img);
        weatherForecast = (TextView) findViewById(R.id.contentbar_weather_forcast);
        timeBanner = (TextView) findViewById(R.id.contentbar_timebanner_time);
        dateText = (TextView) findViewById(R.id.contentbar_date);
        contentView = findViewById(R.id.contentbar_content);
        contentView.setOnClickListener(clickListener);
        blurController = new BlurController(contentView);
        // 背后的图片换了（载入、增删、换页）都会重新布局，这时重画模糊背景
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshBlur();
            }
        });
        // With the blurred image turned off, the content stays hidden and the top-bar clock is
        // shown instead.
        if (!PrefsUtil.getBoolean("SHOW_BLUR_IMG", true)) {
            contentView.setVisibility(View.INVISIBLE);
            setLocked(true);
        }

        updateTime();
        updateWeekBanner();
        loadWeather();
    }

    @Override
    public void onResume() {
        updateWeekBanner();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        if (batteryReceiver != null) {
            batteryReceiver.unregister();
        }

        if (timeTickReceiver != null) {
            timeTickReceiver.unregister();
        }

        batteryReceiver = null;
        timeTickReceiver = null;
        weatherCallback = null;
        locationCallback = null;
        System.gc();
    }

    private void initTopBar() {
        batteryText = (TextView) findViewById(R.id.topbar_battery_level);
        timeText = (TextView) findViewById(R.id.topbar_time);
        // Hidden until setLocked(true); meanwhile timeBanner in the content area shows the time.
        timeText.setVisibility(View.GONE);
        openButton = findViewById(R.id.topbar_open);
        openButton.setOnClickListener(clickListener);

        batteryReceiver = new BatteryReceiver();
        batteryReceiver.register();
    }

    private void initLockBar() {
        ImageView lockBtn = (ImageView) findViewById(R.id.lockbar_btn);
        lockBtn.setOnClickListener(clickListener);

        // bit 1: camera, bit 2: add image, bit 4: image manager
        lockFlags = AppConfig.getInt("LOCK_SCREEN_CONTENT_BAR_FLAG", 1);
        // Camera wins when bit 1 is set and keeps the layout's icon; otherwise add image beats
        // image manager. E.g. flags 6 shows the add-image icon, flags 4 the manager icon, and
        // flags 0 keeps the default icon with no click action.
        if ((lockFlags & 1) == 0) {
            if ((lockFlags & 2) != 0) {
                lockBtn.setImageResource(R.drawable.plugin_add_img);
            } else if ((lockFlags & 4) != 0) {
                lockBtn.setImageResource(R.drawable.plugin_img_manage);
            }
        }

        unlockView = (UnlockView) findViewById(R.id.lockbar_lockview);
        unlockView.setOnUnlockListener(unlockListener);
    }

    /**
     * Locking only disables clicks on the content; unlocking leaves clickability to the caller, as
     * showContent sets it itself.
     */
    public void setLocked(boolean locked) {
        if (locked)
            contentView.setClickable(false);
        timeText.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    public void setOpenEnabled(boolean enabled) {
        // openButton is null until initTopBar runs, so calls made before initViews do nothing.
        if (openButton != null)
            openButton.setEnabled(enabled);
    }

    final void openCamera() {
        // Logs an analytics event before trying to open the camera.
        MobclickAgent.onEvent(getActivity(), "openCamera");
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no camera app available
        }
    }

    private void setBatteryText(String text) {
        batteryText.setText(text);
    }

    private void updateWeekBanner() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so weekDay is 0 to 6 and indexes the banner's
        // children; e.g. Wednesday, 4, gives child 3.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Repaints only on a change of day: the new day turns white and the previous one goes back
        // to the dimmed colour.
        if (weekDay != lastWeekDay) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.contentbar_week_banner);
            TextView todayView = (TextView) viewGroup.getChildAt(weekDay);
            todayView.setTextColor(Color.WHITE);
            if (lastWeekDay != -1) {
                TextView lastDayView = (TextView) viewGroup.getChildAt(lastWeekDay);
                lastDayView.setTextColor(getActivity().getResources().getColor(R.color.white_a30));
            }
        }
        lastWeekDay = weekDay;
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        contentView.setClickable(true);
        setLocked(false);
        // 轮播回到第一张之后再画
        contentView.post(new Runnable() {
            @Override
            public void run() {
                refreshBlur();
            }
        });
    }

    public void hideContent() {
        contentView.setVisibility(View.INVISIBLE);
        setLocked(true);
    }

    public void updateTime() {
        // Called from initViews and on every ACTION_TIME_TICK, which the system sends each minute;
        // both clocks get the same string.
        String now = TimeUtil.getTimeFormat().format(new Date());
        timeText.setText(now);
        timeBanner.setText(now);
        // Month without padding and a two-digit day, e.g. March 5 becomes 3月05日.
        SimpleDateFormat format = new SimpleDateFormat("M月dd日", Locale.getDefault());
        String mmdd = format.format(new Date());
        dateText.setText(mmdd);
    }

    public void refreshBlur() {
        blurController.refresh();
    }

    void showWeather(WeatherInfo weaInfo) {
        if (weaInfo == null) {
            return;
        }

        weatherIcon.setImageResource(weaInfo.smallIconRes);
        // Only the first forecast entry is shown, night temperature first; e.g. 12 and 20 give
        // "12° ~ 20°".
        WeatherInfo.WeatherForcastInfo forcastInfo = weaInfo.forcastInfos.get(0);
        String text = String.format("%s° ~ %s°", forcastInfo.nightTemp, forcastInfo.dayTemp);
        weatherForecast.setText(text);
    }

    private void loadWeather() {
        ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(getActivity());
        if (imageInfo == null) {
            CommonDataManager.getInstance().requestLocation(locationCallback);
        } else {
            applyLocation(imageInfo);
        }
    }

    void applyLocation(ImageInfo imageInfo) {
        if (imageInfo != null) {
            String city = imageInfo.city;
            // A trailing 市 (city) suffix is stripped before the name is compared with the weather
            // record.
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }

            ImageDownloader downloader = ImageDownloader.getInstance();
            WeatherRecord record = downloader.getRecord();
            // With no stored city the request goes out at once, without the expiry, pending or
            // network checks.
            if (!TextUtils.isEmpty(record.city)) {
                boolean isSame = record.isSameCity(city);
                // Cached weather is shown for the same city even if expired, so the screen has
                // something while a refresh runs.
                if (isSame) {
                    WeatherInfo weatherInfo = downloader.getWeather();
                    showWeather(weatherInfo);
                }
                boolean expired = record.isExpired(city);
                if (expired && !weatherRequested && NetworkUtil.isNetworkAvailable(getActivity())) {
                    requestWeather(city);
                }
            } else {
                requestWeather(city);
            }
        }
    }

    private void requestWeather(String city) {
        // Set before the request so that applyLocation does not start another one; WeatherCallback
        // clears it on failure, and success leaves it set.
        weatherRequested = true;
        ImageDownloader.getInstance().requestWeather(city, weatherCallback);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_OKAY.equals(action)) {

            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {

            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle bundle = intent.getExtras();
                int level = bundle.getInt(BatteryManager.EXTRA_LEVEL, 0);
                int scale = bundle.getInt(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage; e.g. level 45 on scale 50 gives 90%, and a missing scale
                // counts as 100.
                String newText = level * 100 / scale + "%";
                setBatteryText(newText);
            }
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
            getActivity().registerReceiver(this, intentFilter);
        }

        public void unregister() {
            try {
                getActivity().unregisterReceiver(this);
            } catch (Exception e) {
                // receiver was not registered
            }
        }
    }

    private class TimeTickReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            // ACTION_TIME_TICK reaches only receivers registered in code, as this one is.
            getActivity().registerReceiver(this, intentFilter);
        }

        public void unregister() {
            try {
                getActivity().unregisterReceiver(this);
            } catch (Exception e) {
                // receiver was not registered
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateTime();
            }
        }
    }
}
