package com.zendevan.library1.statistics;

import android.app.Application;

/**
 * Tells the event reporter which module version sends the events.
 */
public class StatisticsInitializer {
    static Application application;
    static String sdkVersion = "";
    static int sdkVersionCode;

    public static void init(Application app, String version, int versionCode) {
        application = app;
        sdkVersion = version;
        sdkVersionCode = versionCode;
    }
}
