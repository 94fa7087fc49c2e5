/*
 * Push SDK listener created by PushManager: a new token sends two push event reports, and an alias
 * is reported as a labelled stats event.
 */
package com.veltetor.push;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.compats.PushIdListener;

class PushEventCallback implements PushIdListener {
    @Override
    public void onTokenReceived(String token) {
        StatsReporter.onPushEvent(new String[]{});
        StatsReporter.onPushEvent(new String[]{});
    }

    @Override
    public void onAliasReceived(String alias) {
        StatsReporter.onEventWithLabel("open_newschild__mipush", alias);
    }
}
