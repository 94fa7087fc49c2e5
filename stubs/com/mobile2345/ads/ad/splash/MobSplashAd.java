// Stand-in for the mobile2345 ads SDK's splash ad (not served by any registry): no ad is served,
// loadAd reports onAdFail to the options' listener.
package com.mobile2345.ads.ad.splash;

import android.os.Handler;
import android.os.Looper;

import com.we.protocal.splash.SplashAdOptions;

public class MobSplashAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdOptions options;

    public MobSplashAd(SplashAdOptions options) {
        this.options = options;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (options != null && options.getAdListener() != null) {
                    options.getAdListener().onAdFail("no ad");
                }
            }
        });
    }

    /** Drops the options, so a pending load reports nothing. */
    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        options = null;
    }
}
