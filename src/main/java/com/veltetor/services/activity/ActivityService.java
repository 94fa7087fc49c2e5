/*
 * BrowserService contract for a feature that can be enabled or disabled, shown in a
 * FragmentActivity, or started with guest, type, title and id.
 */
package com.veltetor.services.activity;

import android.support.v4.app.FragmentActivity;

import com.veltetor.core.BrowserService;

public interface ActivityService extends BrowserService {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    void show(FragmentActivity activity);

    void start(final FragmentActivity activity,final boolean isGuest,final String type,final String title,final long starUnionId);
}
