// Stand-in for the mobile2345 mini-video SDK (not served by any registry): keeps its init state; no
// video feed is fetched here.
package com.mobile2345.minivideoplayer;

import android.content.Context;

public class MiniVideoSDK {

    private static final MiniVideoSDK INSTANCE = new MiniVideoSDK();
    private Context context;
    private boolean debug;

    public static MiniVideoSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, boolean debug) {
        this.context = context == null ? null : context.getApplicationContext();
        this.debug = debug;
    }
}
