/*
 * Listens for connectivity broadcasts and tells every registered GSYMediaPlayerListener when the
 * active network type changes or the network is lost. onReceive reads the active NetworkInfo and
 * compares its type with the static lastNetType. It posts a message to a main-looper Handler only
 * when the state has changed. The handler then calls onNetChange on each listener in mListeners on
 * the main thread. Listeners are added and removed through the static regNetHandler and
 * unregNetHandler, so the list and the last type are shared by every receiver instance.
 */
package com.norrario.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Log2345;

import java.util.ArrayList;

/** 网络变化 广播接收器 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * 网络类型的state
     */
    public static final int EVT_NET_STATE_CHANGNE = 1;

    /**
     * 屏幕型的state
     */
    public static final int EVT_SCREEN_STATE_CHANGNE = 2;

    /**
     * 插拔耳机操作
     */
    public static final int EVT_HEAD_STATE_CHANGNE = 3;

    public static final int EVT_SYSTEM_DIALOGS_STATE = 4;

    public static final int EVT_VOLUME_STATE_CHANGE = 5;

    // 记录上一次网络类型
    private static int lastNetType = -1;

    private int initialNetState = -100;

    // 网络变化监听器
    public static ArrayList<GSYMediaPlayerListener> mListeners = new ArrayList<>();

    /**
     * Bound to the main looper, so onNetChange always runs on the UI thread, whatever thread
     * delivered the broadcast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no listeners the message is dropped; the lastNetType update in onReceive has
            // already happened.
            if (mListeners.size() <= 0) return;
            switch (msg.what) {
                case EVT_NET_STATE_CHANGNE:
                    for (GSYMediaPlayerListener listener : mListeners) {
                        // msg.obj is the active NetworkInfo, or null when the change was to no
                        // network.
                        listener.onNetChange(msg);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION broadcasts are handled; any other action falls through without
        // effect.
        if (context == null || intent == null) return;
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = null;
            try {
                // A failure here leaves manager null, which is then treated the same as having no
                // network.
                manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            NetworkInfo mobileNetwork = null;
            if (manager != null) {
                try {
                    mobileNetwork = manager.getActiveNetworkInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log2345.printfLog("onReceive mLastNetState = " + lastNetType);

            if (mobileNetwork != null && mobileNetwork.isAvailable()) {
                int currentType = mobileNetwork.getType();
                Log2345.printfLog("onReceive currentType = " + currentType);
                // Only a type change notifies. For example, two Wi-Fi broadcasts in a row send one
                // message, while a change from mobile to Wi-Fi sends another.
                if (currentType != lastNetType) {
                    handler.sendMessage(
                            handler.obtainMessage(EVT_NET_STATE_CHANGNE, mobileNetwork));
                    lastNetType = currentType;
                    Log2345.printfLog("onReceive sendMessage EVT_NET_STATE_CHANGNE");
                    Log2345.printfLog("onReceive mLastNetState = " + lastNetType);
                } else {
                    Log2345.printfLog("onReceive don't need care this net change");
                }
            } else {
                // Loss is reported once, with a null NetworkInfo, and lastNetType is reset to -1.
                // Later no-network broadcasts stay silent until a network returns.
                if (lastNetType != -1) {
                    Log2345.printfLog("onReceive net change to no net status");
                    // net change to no net status
                    handler.sendMessage(
                            handler.obtainMessage(EVT_NET_STATE_CHANGNE, mobileNetwork));
                    lastNetType = -1;
                } else {
                    Log2345.printfLog("onReceive may be always no network.");
                }
            }

        }

    }

    /**
     * 注册 网络变化监听器。
     * 注册之前，最好反注册一次，以免重复注册
     *
     * @param listener
     */
    public static void regNetHandler(GSYMediaPlayerListener listener) {
        // Duplicates are not checked, so a listener registered twice gets onNetChange twice per
        // change.
        mListeners.add(listener);
    }

    /**
     * 反注册 网络变化监听器
     *
     * @param listener
     */
    public static void unregNetHandler(GSYMediaPlayerListener listener) {
        // Removes one matching entry, so a listener added twice needs two calls to stop it.
        mListeners.remove(listener);
    }
}
