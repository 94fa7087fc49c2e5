package com.veltetor.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.compats.IPushHelper;
import com.veltetor.compats.PushIdListener;
import com.veltetor.compats.PushInitCallback;
import com.veltetor.push.model.PushContent;
import com.veltetor.utils.LaunchIntentUtils;

/**
 * The app's push client, loaded by PushManager through reflection. No push service is linked
 * into this build, so no token arrives; a pass-through message handed to onMessageReceived is
 * shown as the custom notification while the "news_push" setting is on.
 */
public class PushHelper implements IPushHelper {

    /**
     * Told when a push notification has been posted.
     */
    public interface PushEvent {
        void onNotificationShown(String localId);
    }

    private static PushEvent pushEvent;
    private PushIdListener pushIdListener;

    static PushEvent getIPushEvent() {
        return pushEvent;
    }

    @Override
    public void initPush(Application context, PushIdListener pushIdListener, PushInitCallback pushInitCallback) {
        this.pushIdListener = pushIdListener;
        pushEvent = new PushEvent() {
            @Override
            public void onNotificationShown(String localId) {
                StatsReporter.onPushEvent(new String[]{});
            }
        };
        if (pushInitCallback != null) {
            pushInitCallback.onInitFinished();
        }
    }

    /**
     * Entry for the push service: a registration token for this device.
     */
    public void onTokenReceived(Context context, String token) {
        PreferenceUtils.putString(context, "push_reg_id", token);
        if (pushIdListener != null) {
            pushIdListener.onTokenReceived(token);
        }
    }

    /**
     * Entry for the push service: a pass-through message, the JSON form of PushContent.
     */
    public void onMessageReceived(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)
                || !PreferenceUtils.getBoolean(context, "news_push", true)) {
            return;
        }
        try {
            PushContent content = JSON.parseObject(message, PushContent.class);
            PushNotificationBuilder.getInstance().showNotification(context, content);
        } catch (Exception e) {
            LogUtils.e("PushHelper", e);
        }
    }

    @Override
    public void onActivityCreate(Context context) {
        // no push service keeps per-activity state in this build
    }

    @Override
    public String getPushRedId(Context context) {
        return PreferenceUtils.getString(context, "push_reg_id", "");
    }

    @Override
    public void pushSwitch(Context context, boolean enable) {
        PreferenceUtils.putBoolean(context, "news_push", enable);
    }

    @Override
    public void cancelNotification(Context context, int pushid) {
        PushNotificationBuilder.getInstance().cancelNotification(context, pushid);
    }

    @Override
    public boolean fromNewsPush(Intent intent) {
        return LaunchIntentUtils.isNewsPush(intent);
    }
}
