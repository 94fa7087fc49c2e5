/*
 * Builds a new JSONObject on every call from Build constants, AppInfo and StatsReporter's device
 * lookups, so nothing is cached between calls. The only shared state it depends on is
 * StatsReporter's context. Because the uuid comes from StatsReporter.getUuid, the first call
 * creates and stores that id when the preferences lack one.
 */
package com.veltetor.base.statistics;

import android.content.Context;
import android.os.Build;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's basic facts (device, app version, channel, ids) sent with task-center requests.
 */
public final class ClientInfoProvider {

    private ClientInfoProvider() {
    }

    /** Null until the stats facade has a context. */
    public static JSONObject getClientInfo() {
        // This context is set by StatsReporter.init, onAppReady or reportUserInfo; before any of
        // them runs, the method returns null.
        Context context = StatsReporter.getContext();
        if (context == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        // A JSONException from any put returns null, never a half-filled object.
        try {
            info.put("system", "Android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("brand", Build.MANUFACTURER);
            info.put("package", AppInfo.getPackageName(context));
            info.put("version_name", AppInfo.getVersionName(context));
            info.put("version_code", AppInfo.getVersionCode(context));
            info.put("channel", StatsReporter.getChannel(context));
            // With org.json, putting a null value removes the key, so an id lookup that returns
            // null leaves its key out of the result.
            info.put("imei", StatsReporter.getImei(context));
            info.put("android_id", StatsReporter.getAndroidId(context));
            info.put("uuid", StatsReporter.getUuid(context));
        } catch (JSONException e) {
            return null;
        }
        return info;
    }
}
