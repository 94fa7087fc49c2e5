// Stand-in for the tianqi2345 splash ad (not served by any registry): no ad is served, the listener
// gets onAdFailed.
package com.tianqi2345;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SkyDexSplash {

    public SkyDexSplash(Activity activity, ViewGroup container, final SkyDexSplashListenr listener,
                        String appId, final String placeId, boolean canClick) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad for " + placeId);
            }
        });
    }
}
