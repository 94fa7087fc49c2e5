/*
 * Classifies the Intent that started the app by its action, categories and boolean extras;
 * scheduleLaunchPrompt uses getLaunchType to act only on launcher starts.
 */
package com.veltetor.utils;

import android.content.Intent;

public class LaunchIntentUtils {

    /**
     * The extra keys are matched exactly as spelled here, so senders must use the same names; any
     * one of the three being true counts.
     */
    public static boolean isShortcutLaunch(Intent launchIntent) {
        if (launchIntent == null) {
            return false;
        }
        return launchIntent.getBooleanExtra("searchShorcut", false)
                || launchIntent.getBooleanExtra("urlShorcut", false)
                || launchIntent.getBooleanExtra("newsShorcut", false);
    } 

    public static boolean isAppShortcutLaunch(Intent launchIntent) {
        if (launchIntent == null) {
            return false;
        }
        return launchIntent.getBooleanExtra("app_searchShorcut", false)
                || launchIntent.getBooleanExtra("app_urlShorcut", false);
    }

    /**
     * Uses the same action test that getLaunchType uses for type 2.
     */
    public static boolean isNewsPush(Intent launchIntent) {
        if (launchIntent == null) {
            return false;
        }
        return "news_push".equals(launchIntent.getAction());
    }

    // 0 other, 1 launcher, 2 news push, 3 view intent, 4 shortcut, 5 app shortcut
    public static int getLaunchType(Intent launchIntent) {
        // The checks run in a fixed order and the first match wins, so a VIEW intent that also
        // carries a shortcut extra is 4, not 3. An intent without an action is 0 even when it has
        // shortcut extras.
        int launchType = 0;
        if (launchIntent != null && launchIntent.getAction() != null) {
            String action = launchIntent.getAction();
            if (Intent.ACTION_MAIN.equals(action) && launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                launchType = 1;
            } else if (LaunchIntentUtils.isShortcutLaunch(launchIntent)) {
                launchType = 4;
            } else if (LaunchIntentUtils.isAppShortcutLaunch(launchIntent)) {
                launchType = 5;
            } else if ("news_push".equals(action)) {
                launchType = 2;
            } else if (Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
                launchType = 3;
            }
        }

        return launchType;
    }

}
