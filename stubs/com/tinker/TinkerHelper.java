// Stand-in for the hot-patch helper (com.tinker, not served by any registry). No patch is ever fetched
// or applied here; it records that the app exited, when a pending patch would be applied.
package com.tinker;

import android.content.Context;

public class TinkerHelper {

    private static volatile long lastExitTime;
    private static volatile long lastFetchTime;

    /** Asks for a patch; no patch server is reachable, so only the time of the request is kept. */
    public static void fetchPatchUpdate(Context context) {
        lastFetchTime = System.currentTimeMillis();
    }

    public static void onAppExit() {
        lastExitTime = System.currentTimeMillis();
    }
}
