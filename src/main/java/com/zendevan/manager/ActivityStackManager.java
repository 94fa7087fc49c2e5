/*
 * Keeps the module's pages as weak references in one shared list, so a tracked page can still be
 * garbage-collected.
 */
package com.zendevan.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The module's own pages that other steps may close, newest last.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        if (activity != null) {
            stack.add(new WeakReference<>(activity));
        }
    }

    public void remove(Activity activity) {
        // Walks backwards so that removing by index skips no entry. It also drops entries whose
        // page was collected, and every duplicate of the same page.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity item = stack.get(i).get();
            if (item == null || item == activity) {
                stack.remove(i);
            }
        }
    }

    /**
     * Finishes the newest tracked page, if any is still there.
     */
    public void finishActivity() {
        while (!stack.isEmpty()) {
            // Pops entries until a live page is found, discarding collected ones on the way. A
            // page that is already finishing is popped without a second finish call.
            Activity activity = stack.remove(stack.size() - 1).get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            }
        }
    }
}
