/*
 * Gathers static checks used before touching UI or system services: whether an activity or its
 * fragment may still be used, throttling of repeated taps through two independent timestamps
 * guarded by the class lock, and which thread and process is running. It also launches activities
 * and services with failures turned into false or a log entry. isMainActivityRunning depends on
 * the list ActivityTracker keeps.
 */
package com.veltetor.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;

import java.util.List;

/**
 * Checks on activities, fragments, clicks and processes. The several names of one check
 * (isAlive/isActivityAlive/isActivityValid/isValid/isActive/isAvailable) are the same call.
 */
public class ActivityUtils {

    /**
     * Default window for the click checks: a tap within 500 ms of the last accepted one is too
     * fast.
     */
    private static final long CLICK_INTERVAL = 500L;

    /**
     * Both timestamps start at 0 and hold elapsedRealtime values, which count from boot, so the
     * first check normally passes.
     */
    private static long sLastClickTime;
    private static long sLastDoubleClickTime;

    public static boolean isActivityAlive(Activity activity) {
        // A finishing activity already counts as dead, before onDestroy has run.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; older devices rely on the finishing check alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isAvailable(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        // A fragment that is not added fails first; otherwise its host activity must pass the same
        // activity check.
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
    }

    public static boolean isFragmentValid(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isAlive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isValid(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isActive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isAvailable(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    /**
     * True when the last click passed this check less than intervalMillis ago; the click is recorded
     * otherwise.
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // Example with 500 ms: accepted at 10000, a tap at 10300 gives 300 < 500 and returns true
        // without moving the timestamp, so the window runs from the last accepted tap.
        if (now - sLastClickTime < intervalMillis && now >= sLastClickTime) {
            return true;
        }
        // Only an accepted tap moves the timestamp.
        sLastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    /**
     * isFastDoubleClick and isQuickClick share isFastClick's timestamp, so a tap accepted through
     * one name makes the others report fast within the window.
     */
    public static boolean isFastDoubleClick(long intervalMillis) {
        return isFastClick(intervalMillis);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    /**
     * Keeps its own last click, since a view may pass isFastClick for a tap and then ask
     * isDoubleClick about the same tap (NavigationBarHome's scan and voice buttons).
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Same rule as isFastClick, against its own timestamp and always with the 500 ms window.
        if (now - sLastDoubleClickTime < CLICK_INTERVAL && now >= sLastDoubleClickTime) {
            return true;
        }
        sLastDoubleClickTime = now;
        return false;
    }

    public static boolean isQuickClick() {
        return isFastClick(CLICK_INTERVAL);
    }

    public static boolean isMainThread() {
        // True only on the thread that runs the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True in the process named after the package, false in the app's other processes.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing manager or a null process list leaves the name unknown.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        // From API 28 Application.getProcessName supplies the name when the process list did not
        // contain this pid.
        if (processName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = android.app.Application.getProcessName();
        }
        // An unknown name never equals the package name, so it counts as not the main process.
        return TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * True while a BrowserActivity is created and not yet destroyed.
     */
    public static boolean isMainActivityRunning() {
        // Walks the tracker's snapshot, so only registered activities count, and a registered one
        // that is finishing does not.
        for (Activity activity : ActivityTracker.getInstance().getActivities()) {
            if (activity instanceof BrowserActivity && isActivityAlive(activity)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNavigationBar() {
        Resources resources = Resources.getSystem();
        // Reads the framework's own boolean resource; an id of 0 means it is absent and the answer
        // is false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Flags of 0 ask for basic package info; an unknown package throws
            // NameNotFoundException, turned into null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the flag
            // is added to the caller's intent itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e("ActivityUtils", e);
            return false;
        }
    }

    public static void startService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // A background app may not start a service on Android 8+.
            LogUtils.e("ActivityUtils", e);
        }
    }
}
