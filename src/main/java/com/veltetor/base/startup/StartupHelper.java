package com.veltetor.base.startup;

import android.app.Activity;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.veltetor.base.stats.StatsReporter;

/**
 * Called when the main activity starts its deferred tasks: reports, once per process, how long
 * the start took from the process launch.
 */
public final class StartupHelper {

    private static boolean sStarted;

    private StartupHelper() {
    }

    public static synchronized void init(Activity activity) {
        if (activity == null || sStarted) {
            return;
        }
        sStarted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long elapsed = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
            StatsReporter.reportEvent("app_start_time", String.valueOf(elapsed));
        }
    }
}
