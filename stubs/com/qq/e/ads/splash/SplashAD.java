// Stand-in for the GDT ads SDK's splash ad (com.qq.e, not served by any registry): no ad is served,
// fetchAndShowIn reports onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** The code this stand-in reports: no ad service is reachable. */
    public static final int ERROR_NO_AD_SERVICE = -1;

    private final SplashADListener listener;
    private final String posId;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        this.posId = posId;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(ERROR_NO_AD_SERVICE, "no ad for " + posId));
            }
        });
    }
}
