/*
 * Holds the push helper for the whole process. initPushSdk loads the class
 * "com.veltetor.push.PushHelper" by reflection through its public no-argument constructor. If that
 * load fails with one of the three caught errors, a helper whose methods do nothing and return
 * false or "" is used instead. It then starts push with a PushEventCallback for SDK events and a
 * DesktopPushCallback. Until initPushSdk has run, getPushHelper returns null, so callers such as
 * NewsPushIntentHandler check for null first.
 */
package com.veltetor.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.compats.IPushHelper;
import com.veltetor.compats.PushIdListener;
import com.veltetor.compats.PushInitCallback;
import com.veltetor.push.desktop.DesktopPushCallback;

public class PushManager {

    private static IPushHelper pushHelper;

    public static void initPushSdk(Application application) {
        LogUtils.d("initBrowser", "init pushSDK");
        // A null application returns before any helper is set, so getPushHelper stays null.
        if (application == null) {
            return;
        }
        try {
            Class pushClass = Class.forName("com.veltetor.push.PushHelper");
            pushHelper = (IPushHelper) pushClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Makes sure initPush always has a target, even when the reflective load failed.
        if (pushHelper == null) {
            pushHelper = createNoOpHelper();
        }
        PushEventCallback pushCallback = new PushEventCallback();
        PushInitCallback desktopPushCallback = new DesktopPushCallback();
        pushHelper.initPush(application, pushCallback, desktopPushCallback);
    }


    private static IPushHelper createNoOpHelper() {
        return new IPushHelper() {
            @Override
            public void initPush(Application application, PushIdListener eventCallback, PushInitCallback desktopCallback) {

            }

            @Override
            public boolean fromNewsPush(Intent intent) {
                return false;
            }

            @Override
            public void onActivityCreate(Context context) {

            }

            @Override
            public void pushSwitch(Context context, boolean open) {

            }

            @Override
            public String getPushRedId(Context context) {
                return "";
            }

            @Override
            public void cancelNotification(Context context, int notifyCode) {

            }
        };
    }

    public static IPushHelper getPushHelper() {
        return pushHelper;
    }

    /**
     * Returns "" before initialisation; otherwise it returns what the helper reports for the
     * application.
     */
    public static String getPushRedId2() {
        if (pushHelper == null) {
            return "";
        }
        return pushHelper.getPushRedId(Browser.getApplication());
    }
}
