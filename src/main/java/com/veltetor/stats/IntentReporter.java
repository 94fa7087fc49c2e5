/*
 * Sorts an incoming Intent by its action, then its MIME type, then its data URI scheme, and
 * records a statistics event for the first check that matches, so each intent records at most one
 * event. A separate method pushes the account pass id to the statistics user info as a small JSON
 * object.
 */
package com.veltetor.stats;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.statistics.StatisticsUtil;

import org.json.JSONObject;

public class IntentReporter {

    /**
     * Null intents and intents that match none of the three checks record nothing.
     */
    public static void reportIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals("android.intent.action.WEB_SEARCH", action)) {
            StatisticsUtil.onEvent(new String[]{});
            return;
        }

        String type = intent.getType();
        // A null type skips straight to the URI scheme check.
        if (type != null) {
            if (TextUtils.equals(type, "text/html") || TextUtils.equals(type, "text/plain") || TextUtils.equals(type, "application/xhtml+xml") || TextUtils.equals(type, "")) {
                StatisticsUtil.onEvent(new String[]{});
                return;
            }
        }

        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "inline") || TextUtils.equals(scheme, "file")) {
                StatisticsUtil.onEvent(new String[]{});
                return;
            }
        }
    }

    public static void reportPassId(String passId){
        JSONObject jsonObject = new JSONObject();
        try {
            String value;
            // Null and empty pass ids are both sent as an empty string, so the passid key is
            // always present in the JSON.
            if(TextUtils.isEmpty(passId)){
                value = "";
            }else{
                value = passId;
            }
            jsonObject.put("passid",value);
            StatisticsUtil.setUserInfo(jsonObject.toString());
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }

}
