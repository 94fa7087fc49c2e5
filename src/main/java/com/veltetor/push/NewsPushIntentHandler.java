/*
 * Handles intents with the "news_push" action. It reports that the push was opened, cancels the
 * tapped notification, records which kind of push started the app, and then routes the intent's
 * data URL to a screen. handleIntent does the checks and the reporting, then passes the URL to
 * openPushUrl. openPushUrl picks a destination from the value parsed out of the URL. It then
 * either acts in place when BrowserActivity is on top, or starts BrowserActivity with an
 * "intent_push_type" code. The handler keeps no state: everything it reads comes from the intent
 * and from PushManager's helper.
 */
package com.veltetor.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.TextFormatter;
import com.veltetor.module.ChannelManager;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.utils.AppUtils;
import com.veltetor.webframe.WebUrlUtils;

public class NewsPushIntentHandler {
    /**
     * Returns false for a null intent and for any action other than exactly "news_push", including
     * a missing action.
     */
    public static boolean isNewsPushIntent(Intent intent){
        if (intent == null) {
            return false;
        } else {
            return TextUtils.equals("news_push",intent.getAction());
        }
    }
    public static void handleIntent(Activity activity, Intent intent) {
        // Does nothing once the activity is no longer alive, because later steps start activities
        // from it.
        if(intent != null && ActivityUtils.isActivityAlive(activity)) {
            if (isNewsPushIntent(intent)) {
                StatsReporter.onEvent(new String[]{"open_news_mipush"});
                // The default -1 stands for a missing extra. PushNotificationBuilder takes codes
                // from a counter that starts at 1, so only positive values can name a posted
                // notification.
                int notifyCode = intent.getIntExtra("notify_code", -1);
                if (notifyCode > 0) {
                    // The helper stays null until PushManager.initPushSdk has run, so it is
                    // checked before use.
                    if (PushManager.getPushHelper() != null) {
                        PushManager.getPushHelper().cancelNotification(Browser.getApplication(), notifyCode);
                    }
                }
                // Any non-empty push id triggers one push event report; the id itself is not
                // passed on.
                String pushMsgId = intent.getStringExtra("push_id");
                if (!TextUtils.isEmpty(pushMsgId)) {
                    StatsReporter.onPushEvent(new String[]{});
                }
                //from where
                String comeFrom = intent.getStringExtra("news_push_type");
                // Maps the launch source to its own stats event. PushNotificationBuilder sets
                // "push_type_touchuan"; a missing or unknown type reports nothing.
                if (TextUtils.equals("push_activity", comeFrom)) {
                    StatsReporter.onEvent(new String[]{"event_started_by_tanchuangpush"});
                } else if (TextUtils.equals("push_activity_notification", comeFrom)) {
                    StatsReporter.onEvent(new String[]{"event_started_by_tongzhilanpush"});
                } else if (TextUtils.equals("push_type_touchuan", comeFrom)) {
                    StatsReporter.onEvent(new String[]{"event_started_by_touchuanpush"});
                }
                // The target URL travels as the intent's data. PushNotificationBuilder fills it
                // from the push content's landing URL.
                String pushUrl = WebUrlUtils.toUrlString(intent.getData());
                openPushUrl(activity, pushUrl);
            }
        }
    }

    /**
     * Routes by the value TextFormatter.parseHost returns for the URL, called with "" as the
     * second argument. An empty result, or a value not listed, does nothing. Each case that starts
     * BrowserActivity sets the "news_push" action and an "intent_push_type" from 1 to 7 so the
     * cases can be told apart. Only web (3), activity_h5 (2) and detail (4) also carry the URL.
     */
    private static void openPushUrl(Activity activity, String pushUrl) {
        if(ActivityUtils.isActivityAlive(activity) && !TextUtils.isEmpty(pushUrl)) {
            String caseStr = TextFormatter.parseHost(pushUrl, "");
            if (TextUtils.isEmpty(caseStr)) {
                return;
            }
            // There is no default branch, so any unlisted value is ignored.
            switch (caseStr) {
                case "web":
                    // A failure to start the activity is caught and printed instead of ending the
                    // handler with an exception.
                    try {
                        Intent actIntent = new Intent(activity, BrowserActivity.class);
                        actIntent.setAction("news_push");
                        actIntent.putExtra("intent_push_type", 3);
                        actIntent.putExtra("intent_push_url", pushUrl);
                        activity.startActivity(actIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "activity_h5":
                    // When BrowserActivity is already on top, the H5 task opens in place.
                    // Otherwise BrowserActivity is started with type 2 and the URL.
                    if(AppUtils.isBrowserActivityTop()) {
                        // 直接进入活动，进行H5任务处理
                        H5LiveTaskLauncher.openPushH5(activity,pushUrl);
                    }else {
                        try {
                            Intent actIntent = new Intent(activity, BrowserActivity.class);
                            actIntent.setAction("news_push");
                            actIntent.putExtra("intent_push_type", 2);
                            actIntent.putExtra("intent_push_url", pushUrl);
                            activity.startActivity(actIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "detail":
                    // When on top, the detail opens through ChannelManager with the arguments 6,
                    // "" and -1. Otherwise BrowserActivity is started with type 4.
                    if(AppUtils.isBrowserActivityTop()) {
                        ChannelManager.getInstance().openDetail(pushUrl, 6, "", -1);
                    }else {
                        try {
                            Intent actIntent = new Intent(activity, BrowserActivity.class);
                            actIntent.setAction("news_push");
                            actIntent.putExtra("intent_push_type", 4);
                            actIntent.putExtra("intent_push_url", pushUrl);
                            activity.startActivity(actIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "task_center":
                    try {
                        // The task center, short video, small video and home cases each report
                        // their own stats event and send only the type code, without the URL.
                        StatsReporter.onEvent(new String[]{"push_taskCentre"});
                        Intent actIntent = new Intent(activity, BrowserActivity.class);
                        actIntent.putExtra("intent_push_type", 1);
                        actIntent.setAction("news_push");
                        activity.startActivity(actIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "short_video":
                    try {
                        StatsReporter.onEvent(new String[]{"push_briefvideo"});
                        Intent actIntent = new Intent(activity, BrowserActivity.class);
                        actIntent.setAction("news_push");
                        actIntent.putExtra("intent_push_type", 5);
                        activity.startActivity(actIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "small_video":
                    try {
                        StatsReporter.onEvent(new String[]{"push_shortvideo"});
                        Intent actIntent = new Intent(activity, BrowserActivity.class);
                        actIntent.putExtra("intent_push_type", 6);
                        actIntent.setAction("news_push");
                        activity.startActivity(actIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "home":
                    try {
                        StatsReporter.onEvent(new String[]{"push_homepage"});
                        Intent actIntent = new Intent(activity, BrowserActivity.class);
                        actIntent.putExtra("intent_push_type", 7);
                        actIntent.setAction("news_push");
                        activity.startActivity(actIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
