/*
 * String constants for the device-info keys of the report JSON; each value is the literal key
 * text, so changing one changes that key in every JSON built with the constant.
 */
package com.fennelin.sdk.async;

/**
 * 上报 JSON 里设备信息的键名
 */
public class JsonKeys {
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_MAC = "mac";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_PHONE_MODEL = "phone_model";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_EXTRA = "extra";
}
