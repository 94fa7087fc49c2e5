package com.veltetor.base.statistics;

import java.util.Set;

/**
 * Settings handed to StatsReporter.init: whether the user has accepted the privacy terms,
 * logging, the analytics key and channel, and the activities whose pages are not tracked.
 */
public class StatsConfig {
    public boolean privacyAccepted;
    public boolean debugEnabled;
    public boolean logEnabled;
    public String appKey;
    public String channel;
    public Set<Class<?>> ignoredActivities;
}
