package com.veltetor.soload;

import android.content.Context;

/**
 * Prepares the loader of the video player's native libraries.
 */
public class SoLoadInitializer {

    public static void init(Context context) {
        SoLoadManager.getInstance().setDirectory(context.getDir("player_so", Context.MODE_PRIVATE));
    }
}
