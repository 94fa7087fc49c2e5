/*
 * Holds one shared list of live activities behind the instance lock. Callers pair register with
 * unregister, and getActivities hands out a snapshot copy.
 */
package com.veltetor.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's created and not yet destroyed activities (BaseActivity registers itself), in creation order.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        // Null and repeated registrations are ignored, so each activity appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    public synchronized List<Activity> getActivities() {
        // A copy is returned so callers can iterate without holding the lock or seeing later
        // changes.
        return new ArrayList<>(activities);
    }
}
