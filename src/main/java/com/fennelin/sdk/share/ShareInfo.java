/*
 * Holds one share event and the device and channel fields sent with it. A new instance gets a
 * generated shareId. toJson merges the record's fields with app, package and device values read
 * through the Context into one JSON object string. upload hands the record to a ShareUploadTask on
 * its own thread. ExpiredShareCleaner uses shareId as the store key and time to judge expiry.
 */
package com.fennelin.sdk.share;

import android.content.Context;

import com.fennelin.sdk.core.UniqueIds;
import com.fennelin.sdk.async.AppUtil;
import com.fennelin.sdk.async.DeviceUtil;
import com.fennelin.sdk.async.JsonKeys;
import com.fennelin.sdk.core.config.ConfigKeys;

import org.json.JSONStringer;

/**
 * 需要上传的分享信息
 *
 */
public class ShareInfo {

    /**
     * A generated ID replaced only through setShareId; ShareStore removal goes by this value.
     */
    private String shareId = "";  //分享的唯一ID
    private String status = "-";
    /**
     * Expected to hold epoch milliseconds as a decimal string, since ExpiredShareCleaner parses it
     * with Long.valueOf.
     */
    private String time = "";

    private String channel = "";
    private String imei = "";
    private String imsi = "";
    private String mac = "";
    /**
     * Defaults to the name of ContentType.text rather than to an empty string like the other
     * fields.
     */
    private String network = ContentType.text.name();
    private String osVersion = "";
    private String phoneModel = "";
    private String extra = "";

    public ShareInfo() {
        this.shareId = UniqueIds.generate();
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 编码为一个Json字符串
     *
     * @param ctx context
     * @return 编码后的JSON字符串
     */
    public String toJson(Context ctx) {
        JSONStringer json = new JSONStringer();

        try {
            // Keys are written in a fixed order, with type and sdk_version as constants. A null
            // package name, meta value or device ID becomes an empty string, so those keys carry a
            // string value.
            json.object().key("time").value(this.time)
                    .key("type").value("type_shareinfo")
                    .key(ConfigKeys.KEY_PACKAGE).value(ctx.getPackageName() == null ? "" : ctx.getPackageName())
                    .key(ConfigKeys.KEY_VERSION).value(DeviceUtil.getAppVersion(ctx))
                    .key("appkey").value(DeviceUtil.getAppKey(ctx))
                    .key("cpid").value(DeviceUtil.getCpId(ctx))
                    .key("sdk_version").value("2.1")
                    .key(ConfigKeys.KEY_META_DATA).value(AppUtil.getMetaValue("com.fennelin") == null ? "" : AppUtil.getMetaValue("com.fennelin"))
                    .key(JsonKeys.KEY_IMEI).value(getImei())
                    .key(JsonKeys.KEY_IMSI).value(getImsi())
                    .key(JsonKeys.KEY_MAC).value(getMac())
                    .key(JsonKeys.KEY_NETWORK).value(getNetwork())
                    .key(JsonKeys.KEY_PHONE_MODEL).value(getPhoneModel())
                    .key(JsonKeys.KEY_OS_VERSION).value(getOsVersion())
                    .key(JsonKeys.KEY_CHANNEL).value(getChannel())
                    .key(JsonKeys.KEY_STATUS).value(getStatus())
                    .key(JsonKeys.KEY_DEVICE_ID).value(DeviceUtil.getDeviceId(ctx) == null ? "" : DeviceUtil.getDeviceId(ctx))
                    .key(JsonKeys.KEY_EXTRA).value(getExtra())
                    .endObject();
        } catch (Exception jex) {
            // The error is only logged, and the method still returns the text built so far.
            DeviceUtil.logError("shareLogEntitity", jex.getMessage());
        }
        // Undoes only the escaped slash: a value a/b is written by JSONStringer as a\/b and
        // returned as a/b. Other escapes stay, so quotes, backslashes and newlines remain valid JSON.
        return json.toString().replace("\\/", "/");
    }

    /**
     * 创建线程调用上传接口
     * @param info ShareInfo
     * @param ctx Context
     */
    public static  synchronized  void upload(final ShareInfo info,final Context ctx){
        // Each call starts its own thread instead of using TaskRunner and returns without waiting.
        // The lock covers only thread creation, not the upload.
        Thread task = new Thread(new ShareUploadTask(info,ctx));
        task.start();
    }

}
