package com.veltetor.base.config;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Keeps the application's resources in step with the activity after a configuration change
 * (rotation, screen size), so code that reads dimensions and orientation through the
 * application context gets the current values.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void refresh(Activity activity) {
        if (activity == null) {
            return;
        }
        Resources activityResources = activity.getResources();
        Resources appResources = activity.getApplicationContext().getResources();
        if (appResources != activityResources) {
            appResources.updateConfiguration(activityResources.getConfiguration(),
                    activityResources.getDisplayMetrics());
        }
    }
}
