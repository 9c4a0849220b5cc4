package com.fennelin.ls.common.module.bean.common.weather;

import com.fennelin.ls.common.module.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The weather of a city: the forecast per day (today first). The server names the weather of each
 * day; smallIconRes is the drawable the client picks for it.
 */
public class WeatherInfo extends CommonResponse {
    public String city;
    public int smallIconRes;
    public List<WeatherForcastInfo> forcastInfos;

    public static class WeatherForcastInfo implements Serializable {
        public String weather;
        public int dayTemp;
        public int nightTemp;
    }
}
