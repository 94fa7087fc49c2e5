// Stand-in for the hot-patch helper (com.tinker, not served by any registry). No patch is ever fetched
// or applied here; it records that the app exited, when a pending patch would be applied.
package com.tinker;

public class TinkerHelper {

    private static volatile long lastExitTime;

    public static void onAppExit() {
        lastExitTime = System.currentTimeMillis();
    }
}
