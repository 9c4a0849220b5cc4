/*
 * Sets up the app at process start, and only in the main process. There it reads version and
 * manifest metadata, builds the AppConfig map, starts analytics, configures the shared image
 * loader and disk cache, sets the sharing platforms from an XML resource, and starts the map SDK.
 * loadPackageInfo runs first and ends by calling initSettings, so the version, Umeng and uid
 * fields are filled before they are packed into the map. Other processes skip all of this but
 * still set the static instance that getInstance returns.
 */
package com.fennelin.ps.lockscreen;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fennelin.plugin.lockscreen.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.baidu.mapapi.SDKInitializer;
import com.fennelin.ls.common.AppConfig;
import com.fennelin.sdk.async.SdkAgent;
import com.fennelin.sdk.async.AppUtil;
import com.fennelin.util.log.LogSetup;
import com.fennelin.util.log.Logger;
import com.fennelin.util.screen.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SApplication extends Application {

    private static String TAG = "SApplicationtag";

    public String uid = "";
    public int versionCode;
    public String versionName;
    public PackageInfo packageInfo;
    public String umengAppKey;
    public String umengChannel;
    public final int mode = 1;
    public final String platform = "android";

    /**
     * Set by initImageLoader in the main process only; it stays null in other processes.
     */
    public com.nostra13.universalimageloader.cache.disc.DiskCache imageCache;

    /**
     * Assigned at the end of onCreate, so getInstance returns null before that.
     */
    static SApplication instance;

    public static SApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        LogSetup.init(this);

        Logger.print("init");

        // Only the main process sets up the SDKs
        if (getCurrentProcessName().equals(getApplicationInfo().packageName)) {
            // Also builds and installs the AppConfig map, so AppConfig is ready before analytics,
            // the image loader and sharing are set up.
            loadPackageInfo();
            initAnalytics();
            initImageLoader();
            initShareSdk();
            SDKInitializer.initialize(getApplicationContext());
        }
        instance = this;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns null
     * if no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    private void initShareSdk() {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        /** 设置分享SDK在各个平台上的属性 */
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        InputStream stream = null;
        try {
            stream = getResources().openRawResource(R.raw.sharesdk);
            int i;
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(stream);
            Element root = document.getDocumentElement();
            NodeList list = root.getChildNodes();
            String name;
            Node item;

            for (i = 0; i < list.getLength(); i++) {
                item = list.item(i);
                name = item.getNodeName();
                // Root children include text and comment nodes, which have other node names, so
                // only elements named for these two platforms are read. Each one's attributes
                // become the key/value pairs of that platform's settings.
                if (SinaWeibo.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    NamedNodeMap map = item.getAttributes();
                    for (int j = 0; j < map.getLength(); j++) {
                        Node n = map.item(j);
                        data.put(n.getNodeName(), n.getNodeValue());
                    }
                    ShareSDK.setPlatformDevInfo(name, data);
                }
            }
        } catch (Exception e) {
            // A parse or resource failure is only printed; platforms not configured by then stay
            // unset, and the stream is still closed in finally.
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(stream);
        }
    }

    public void initAnalytics() {
        SdkAgent.setDebugMode(false);
        SdkAgent.prepare(getApplicationContext());
        SdkAgent.start(getApplicationContext());
        MobclickAgent.updateOnlineConfig(this);
    }

    private void loadPackageInfo() {
        PackageManager pm = getPackageManager();
        try {
            // GET_META_DATA is needed for metaData to be filled; without it the Umeng key and
            // channel stay null.
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            if (appInfo != null && appInfo.metaData != null) {
                umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
                umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            // On failure the version fields keep their defaults, 0 and null, but the uid and
            // settings still load.
            Log.e(getClass().getSimpleName(), "retrieve package|metadata error");
        }

        // Resolved before initSettings, which puts it in the map as UDID.
        uid = resolveUid();

        initSettings();
    }

    private void initSettings() {

        Properties settings = new Properties();
        // Loads the properties file through the class loader at its path inside the APK.
        InputStream in = SApplication.class.getResourceAsStream("/assets/setting.properties");
        try {
            settings.load(in);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            IoUtils.closeSilently(in);
        }

        // A key missing from the file leaves the matching map entry null.
        String host;
        String uploadImgHost;

        if (Boolean.parseBoolean(settings.getProperty("isDebug"))) {
            host = settings.getProperty("imgHost");
            uploadImgHost = settings.getProperty("uploadImgHost");
        } else {
            host = settings.getProperty("imgHost");
            uploadImgHost = settings.getProperty("uploadImgHost");
        }

        // Values have mixed types: most are Strings, HOME_KEY_TIP is an int array and
        // AUTO_DELETE_OLD_IMG is a Boolean, so readers must cast to match.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("DEBUG", String.valueOf(
                Boolean.FALSE
        ));


        // Runs before initImageLoader, whose debug-log switch reads Logger.debug.
        Logger.setDebug(false);

        String tagId = getString(R.string.tag_id);
        map.put("TAGID", tagId);

        map.put("HOST", host);

        map.put("UPLOAD_IMG_HOST", uploadImgHost);

        map.put("UDID", uid);

        map.put("UMENG_APPKEY", umengAppKey);
        map.put("UMENG_CHANNEL", umengChannel);

        map.put("VERSION_NAME", versionName);
        map.put("VERSION_CODE", String.valueOf(versionCode));

        map.put("SCREEN_HEIGHT", String.valueOf(ScreenUtil.getScreenHeight(this)));
        map.put("SCREEN_WIDTH", String.valueOf(ScreenUtil.getScreenWidth(this)));


        // Resource ids are passed as decimal strings, so readers must parse them back to ints.
        map.put("ICON", String.valueOf(R.drawable.icon));
        map.put("APPNAME", getString(R.string.app_name));

        map.put("QRCODE_ICON", String.valueOf(R.drawable.qrcode));

        map.put("HOME_KEY_TIP", new int[]{R.drawable.home_dialog_tip1, R.drawable.home_dialog_tip2});

        map.put("DEF_IMG_PROPERTIES", "default_img");
        map.put("SHARE_TITLE", getString(R.string.share_title));

        map.put("SHARE_CONTENT", buildShareContent(tagId));

        map.put("com.fennelin.ls.intent.action.GuideActivity", "com.fennelin.ls.intent.action.GuideActivity");
        map.put("com.fennelin.ls.intent.action.LockScreenAct", "com.fennelin.ls.intent.action.LockScreenAct");
        map.put("LOCK_SCREEN_SUMMARY_MENU_TYPE", "13");

        map.put("AUTO_DELETE_OLD_IMG", Boolean.FALSE);
        map.put("LOCK_SCREEN_CONTENT_BAR_FLAG", "4");


        AppConfig.init(this, map);
    }


    private String buildShareContent(String id) {
        // Keeps the last five digits of the millisecond clock as a cache-busting query value; a
        // time string ending in 98765 gives t=98765.
        String t = String.valueOf(System.currentTimeMillis());
        if (t.length() > 5) {
            t = t.substring(t.length() - 5);
        }
        StringBuffer buf = new StringBuffer(getString(R.string.share_content));
        // The result is the share text, then the tag id, "/", the English app name, "_v", the
        // version name and ".apk?t=" plus the digits; append writes a null versionName as the text
        // null.
        buf.append(String.valueOf(id)).append("/").append(getString(R.string.app_name_english));
        buf.append("_v").append(versionName).append(".apk?t=").append(String.valueOf(t));
        return buf.toString();
    }


    void initImageLoader() {
        Md5FileNameGenerator fnGen = new Md5FileNameGenerator();

        // Lives in the loader's default cache directory with MD5-hashed file names, and is kept in
        // imageCache so other code can reach the same cache.
        imageCache = new AppDiskCache(this, com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this), fnGen);

        // Uses three loader threads at priority 3, below Thread.NORM_PRIORITY of 5;
        // WeakMemoryCache lets the garbage collector reclaim decoded bitmaps once nothing else
        // holds them.
        ImageLoaderConfiguration.Builder builder =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .threadPoolSize(3)
                        .threadPriority(3)
                        .diskCache(imageCache)
                        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache());

        if (Logger.debug) {
            builder.writeDebugLogs();
        }
        ImageLoader.getInstance().init(builder.build());
    }


    private String resolveUid() {
        AppUtil.init(this);
        String udid = AppUtil.getUid("com.fennelin");
        Log.d(TAG, "uid" + udid);
        return udid;
    }
}
