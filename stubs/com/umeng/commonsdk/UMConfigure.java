// Stand-in for Umeng's common configuration (com.umeng, not served by any registry): keeps the app key
// and channel it is given; nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean initialized;

    public static void preInit(Context context, String key, String appChannel) {
        appKey = key;
        channel = appChannel;
    }

    /** The full start after consent: keeps the key and channel and counts as started. */
    public static void init(Context context, String key, String appChannel, int deviceType, String pushSecret) {
        appKey = key;
        channel = appChannel;
        initialized = true;
    }
}
