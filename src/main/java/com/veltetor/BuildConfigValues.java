package com.veltetor;

import java.util.Map;
import java.util.TreeMap;

public final class BuildConfigValues {
    public static final Map<String, String> config = new TreeMap<String, String>() {{
        put("compileSdkVersion", "28");
put("buildToolsVersion", "28.0.3");
put("targetSdkVersion", "26");
put("minSdkVersion", "19");
put("versionCode", "");
put("versionName", "");
put("applicaitonId", "");
put("logShow", "false");
put("isDev", "false");
put("APP_MODEL", "oemBrowser");
put("PRODUCT_SUFFIX", "app");
put("UMENG_CHANNEL_VALUE", "UMENG_CHANNEL_VALUE");
put("HINT_NET_ENABLE", "true");
put("PUSH_ENABLE", "true");
put("APP_NAME", "");
put("QQ_SDK_LOGIN", "true");
put("OCPA_CONVERT_REPORT", "false");
put("SPLASH_FIRSTPUBLISH", "false");
put("LOGIN_QQSDK_ENABLE", "true");
put("SMALL_VIDEO_ENABLE", "true");
put("HOTWORD_NOTIFICATION_ENABLE", "true");
put("WELCOME_PAGE_ENABLE", "false");
        }};
}
