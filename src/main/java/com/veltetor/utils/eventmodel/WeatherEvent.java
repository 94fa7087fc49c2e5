/*
 * Event telling whether the home weather background is dark.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：首页天气背景变化，isDark 为背景是否为深色
 */
public class WeatherEvent {
    public boolean isDark;

    public WeatherEvent(boolean isDark) {
        this.isDark = isDark;
    }
}
