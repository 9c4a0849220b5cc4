/*
 * Strips one trailing "市" from a city name, so "北京市" becomes "北京"; a lone "市", an empty string or
 * null come back unchanged.
 */
package com.fennelin.ps.lockscreen.util;

import android.text.TextUtils;

public class CityUtil {

    public static String trimCitySuffix(String city) {
        if (!TextUtils.isEmpty(city) && city.endsWith("市") && city.length() > 1) {
            city = city.substring(0, city.length() - 1);
        }
        return city;
    }
}
