/*
 * Plain weather record with public fields: city, its pinyin, temperature, air-quality index,
 * location state, local save time and the first day's weather text.
 */
package com.veltetor.homepages.weather;

import com.veltetor.base.model.INoProGuard;

/**
 * 天气实体类。locationState：0 未定位，1 定位成功，2 定位失败；updateTime 为本地保存时间（秒）
 */
public class Weather implements INoProGuard {
    public String id;
    public String city;
    public String pinyin;
    public String temp;
    public String aqi;
    public int locationState;
    public long updateTime;
    public DayWeather day1;

    public static class DayWeather implements INoProGuard {
        public String weather;
    }
}
