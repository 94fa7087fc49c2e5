package com.google.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.fragment.ScanFragment;

import java.lang.ref.WeakReference;

/**
 * Closes the scanner after five minutes without a scan, so the camera does not run on and on.
 * Each scan restarts the count; shutdown stops it.
 */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY = 5 * 60 * 1000L;

    private final WeakReference<Activity> activityRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    public InactivityTimer(Activity activity, ScanFragment fragment) {
        activityRef = new WeakReference<>(activity);
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
