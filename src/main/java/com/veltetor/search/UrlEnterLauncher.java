/*
 * Launches and closes the URL entry screen on behalf of the ActivityService interface. start
 * forwards to BrowserUrlEnterActivity.start. show finishes that activity without animation when it
 * is the one passed in. The enabled flag is only stored and returned.
 */
package com.veltetor.search;

import android.support.v4.app.FragmentActivity;

import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.services.activity.ActivityService;

public class UrlEnterLauncher implements ActivityService {
    /**
     * Starts false and changes only through setEnabled.
     */
    private boolean enabled;

    @Override
    public void start(FragmentActivity activity, boolean isPageLoading, String url, String title, long hotWordId) {
        BrowserUrlEnterActivity.start(activity, isPageLoading, url, title,hotWordId);
    }

    @Override
    public void show(FragmentActivity activity) {
        if (!ActivityUtils.isValid(activity)) return;
        // Any other activity type is left untouched, so this only ever closes the URL entry
        // screen.
        if (activity instanceof BrowserUrlEnterActivity) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
