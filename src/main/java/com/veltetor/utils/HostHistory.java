/*
 * Tracks a small static set of hosts, seeded by setSingleHost, and reports whether browsing has
 * stayed within one or two distinct hosts since then.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.webframe.WebUrlUtils;

import java.util.HashSet;
import java.util.Set;

public class HostHistory {

    private static Set<String> hosts = new HashSet<String>(3);

    /**
     * Replaces the history with just this URL's host; unlike addHost, it adds the result without
     * checking for empty.
     */
    public static void setSingleHost(String host) {
        hosts.clear();

        String tmpHost = WebUrlUtils.getHost(host);
        hosts.add(tmpHost);
    }

    /**
     * Ignored until setSingleHost has seeded the set. Example: seed a.com and add b.com, giving
     * two hosts, so hasRecentHosts is true; adding c.com clears the set, and later adds are
     * ignored until it is seeded again.
     */
    public static void addHost(String host) {
        if (hosts.size() == 0) {
            return;
        }
        String aHost = WebUrlUtils.getHost(host);
        if (!TextUtils.isEmpty(aHost)) {
            hosts.add(aHost);
        }

        // more than two distinct hosts resets the history
        if (hosts.size() > 2) {
            hosts.clear();
        }
    }

    public static boolean hasRecentHosts() {
        return hosts.size() == 1 || hosts.size() == 2;
    }

    public static void clearHosts() {
        hosts.clear();
    }
}
