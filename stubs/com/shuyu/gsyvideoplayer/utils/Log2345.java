// Stand-in for the video player library's Log2345 (com.shuyu.gsyvideoplayer): the player's debug log,
// written to logcat.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Log2345 {

    private static final String TAG = "GSYVideoPlayer";

    private Log2345() {
    }

    public static void printfLog(String message) {
        Log.d(TAG, message);
    }
}
