// Stand-in for the mobile2345 anti-cheat SDK (not served by any registry): keeps the reporter it is
// given. It gathers no device signals and sends nothing, so it never has an event to report.
package com.mobile2345.anticheatsdk;

import android.content.Context;

public class AntiCheatClient {

    private static volatile EventReporter reporter;
    private static volatile boolean enabled;

    public static void init(boolean enable, Context context, EventReporter eventReporter) {
        enabled = enable;
        reporter = eventReporter;
    }
}
