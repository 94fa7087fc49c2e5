// Stand-in for Umeng's common configuration (com.umeng, not served by any registry): keeps the app key
// and channel it is given; nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private static String appKey;
    private static String channel;

    public static void preInit(Context context, String key, String appChannel) {
        appKey = key;
        channel = appChannel;
    }
}
