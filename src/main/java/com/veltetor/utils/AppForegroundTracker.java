/*
 * Tracks whether the app is in the foreground by keeping the activities that are between
 * onActivityStarted and onActivityStopped, and tells each registered AppStateListener when that
 * list reaches one after a background period or drops to zero. isForeground guards each transition
 * so a callback fires once per switch, and a listener is skipped when the activity causing the
 * switch is on its excluded list. A single instance is made by install, or lazily by getInstance,
 * and registered with the Application.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台运行状态监听，同一时刻 App 要么位于前台，要么位于后台
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public final static String TAG = "com.veltetor.utils.O000o0";

    private static AppForegroundTracker instance;
    /**
     * Starts true, so the app's first activity start counts as already in the foreground and fires
     * no onForeground.
     */
    private boolean isForeground = true;

    /**
     * Copy-on-write, so a listener added during a dispatch loop neither breaks the iteration nor
     * receives the event in progress.
     */
    private List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds each activity started and not yet stopped, without duplicates; its size reaching 1 or
     * 0 marks the foreground and background switches.
     */
    private List<Activity> startedActivities = new ArrayList<>();
    // 为 false 时切换到前台不回调，启动非启动页的 Activity 后恢复
    private boolean notificationsEnabled = true;

    /**
     * 安装监听
     */
    public static AppForegroundTracker install(Application application) {
        if (instance == null) {
            synchronized (AppForegroundTracker.class) {
                instance = new AppForegroundTracker();
                application.registerActivityLifecycleCallbacks(instance);
            }
        } else {
            // A second install keeps the existing instance and registration and only resets the
            // state to foreground.
            instance.markForeground();
        }
        return instance;
    }

    public static AppForegroundTracker getInstance() {
        if (instance == null) instance = install(Browser.getApplication());
        return instance;
    }

    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public List<Activity> getStartedActivities() {
        return startedActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities != null && !startedActivities.contains(activity))
            startedActivities.add(activity);

        if (!isForeground) {
            // Only the first start after a background switch notifies; starting A then B calls
            // onForeground once, for A.
            if (startedActivities != null && startedActivities.size() == 1) {
                for (AppStateListener listener : listeners) {
                    try {
                        // With notificationsEnabled false every listener is skipped, but
                        // isForeground still becomes true below.
                        if (!isExcluded(listener, activity.getClass().getName()) && notificationsEnabled)
                            listener.onForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            isForeground = true;
        }

        // Runs after the dispatch, so the start that re-enables notifications is itself not
        // reported; a later return from background is.
        if (!notificationsEnabled) {
            if (activity != null && !TextUtils.equals(activity.getClass().getName(), "com.veltetor.StartBrowserActivity"))
                notificationsEnabled = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities != null)
            startedActivities.remove(activity);

        if (isForeground && startedActivities != null && startedActivities.size() == 0) {
            for (AppStateListener listener : listeners) {
                try {
                    // The stopped activity, the last one left, decides exclusion.
                    if (!isExcluded(listener, activity.getClass().getName()))
                        listener.onBackground();
                } catch (Exception e) {
                    StatsReporter.report("dev_exception", e.getMessage());
                }
            }
            isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * A null or empty exclusion list, or an empty class name, never excludes.
     */
    private boolean isExcluded(AppStateListener listener, String className) {
        if (listener != null && !TextUtils.isEmpty(className)) {
            List<String> excluded = listener.getExcludedActivities();
            if (excluded != null && excluded.size() > 0)
                return excluded.contains(className);
        }

        return false;
    }

    private void markForeground() {
        isForeground = true;
    }

    public interface AppStateListener {
        /**
         * 返回的类名对应的 Activity 引起的前后台切换不回调
         */
        List<String> getExcludedActivities();

        /**
         * 应用切换到前台回调
         */
        void onForeground();

        /**
         * 应用切换到后台回调
         */
        void onBackground();
    }
}
