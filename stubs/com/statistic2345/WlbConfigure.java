// Stand-in for the statistic2345 SDK's configuration (not served by any registry): keeps whether
// committing statistics is allowed; nothing is sent.
package com.statistic2345;

public class WlbConfigure {

    private static volatile boolean commitSwitchEnable;

    public static void setCommitSwitchEnable(boolean enable) {
        commitSwitchEnable = enable;
    }
}
