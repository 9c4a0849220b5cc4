/*
 * Remembers which city weather was fetched for and when, so callers can tell whether it needs
 * fetching again.
 */
package com.fennelin.ls.common.module.common.weather;

/**
 * 已取得天气的城市与时间，超过有效期或换了城市即为过期
 */
public class WeatherRecord {
    /**
     * 天气有效期：一小时
     */
    static final long EXPIRE_MS = 3600000L;

    public String city;
    long time;

    public boolean isSameCity(String city) {
        return this.city != null && this.city.equals(city);
    }

    public boolean isExpired(String city) {
        return !isSameCity(city) || System.currentTimeMillis() - time > EXPIRE_MS;
    }
}
