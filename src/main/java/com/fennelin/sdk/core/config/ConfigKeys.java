/*
 * Constants naming the package, version and meta-data fields in the report JSON.
 */
package com.fennelin.sdk.core.config;

/**
 * 上报 JSON 里应用信息的键名
 */
public class ConfigKeys {
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_VERSION = "version";
    public static final String KEY_META_DATA = "meta_data";
}
