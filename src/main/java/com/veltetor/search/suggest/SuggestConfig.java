/*
 * Holds process-wide suggestion settings in static fields: a source type with its base URL, and a
 * cache lifetime in seconds, where bad input falls back to the defaults.
 */
package com.veltetor.search.suggest;

import android.text.TextUtils;

/**
 * 搜索框提示词配置方案，含提示词来源，三方引擎，缓存控制
 */
public class SuggestConfig {

    private static volatile int sourceType = 1;
    private static volatile String baseUrl = "http://suggestion.baidu.com/su";
    private static long cacheSeconds = 10 * 60;

    /**
     * An empty or null url resets both fields, so a new type is never stored without a URL.
     */
    public static void setSource(int type, String url) {
        if (!TextUtils.isEmpty(url)) {
            sourceType = type;
            baseUrl = url;
        } else {
            resetSource();
        }
    }

    public static void resetSource() {
        sourceType = 1;
        baseUrl = "http://suggestion.baidu.com/su";
    }


    public static void setCacheSeconds(long seconds) {
        // Zero or negative input restores the 600-second default; for example, -5 gives 600.
        if (seconds <= 0) {
            cacheSeconds = 10 * 60;
        } else {
            cacheSeconds = seconds;
        }
    }
    public static int getSourceType() {
        return sourceType;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static long getCacheSeconds() {
        return cacheSeconds;
    }

}
