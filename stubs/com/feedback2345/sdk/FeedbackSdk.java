// Stand-in for the feedback2345 SDK (not served by any registry): keeps its settings and a local
// in-memory log of the feedback sessions opened, with their extra info; nothing is sent.
package com.feedback2345.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSdk {

    private static String appId;
    private static String appKey;
    private static String wechat;
    private static String qqKey;
    private static boolean contactEnabled = true;
    private static View.OnClickListener wechatClickListener;
    private static int themeResId;
    private static boolean lightStatusBar;
    private static final List<String> openedSessions = new ArrayList<>();

    public static void init(String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void setContact(String wechatNumber, String qqSecretKey) {
        wechat = wechatNumber;
        qqKey = qqSecretKey;
    }

    public static void setContactEnabled(boolean enabled) {
        contactEnabled = enabled;
    }

    public static void setWechatClickListener(View.OnClickListener listener) {
        wechatClickListener = listener;
    }

    public static void setTheme(int themeId, boolean lightBar) {
        themeResId = themeId;
        lightStatusBar = lightBar;
    }

    public static void open(Context context, String userName, String extra) {
        synchronized (openedSessions) {
            openedSessions.add("user=" + userName + ", extra=" + extra);
        }
    }
}
