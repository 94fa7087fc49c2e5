package com.veltetor.base.stats;

import android.app.Activity;

/**
 * Page time of activities outside BaseActivity; kept by StatsReporter.
 */
public final class PageTracker {

    private PageTracker() {
    }

    public static void onPageEnter(Activity activity) {
        StatsReporter.onActivityResume(activity);
    }

    public static void onPageExit(Activity activity) {
        StatsReporter.onActivityPause(activity);
    }
}
