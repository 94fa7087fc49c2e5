// Stand-in for the ads SDK's splash options (com.we, not served by any registry).
package com.we.protocal.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mobile2345.ads.ad.splash.MobSplashAdListenerAdapter;

public class SplashAdOptions {

    private Activity activity;
    private ViewGroup adContainer;
    private View skipContainer;
    private boolean hotStart;
    private MobSplashAdListenerAdapter adListener;
    private long timeoutMillis;

    public MobSplashAdListenerAdapter getAdListener() {
        return adListener;
    }

    public static class Builder {
        private final SplashAdOptions options = new SplashAdOptions();

        public Builder activity(Activity activity) {
            options.activity = activity;
            return this;
        }

        public Builder adContainer(ViewGroup container) {
            options.adContainer = container;
            return this;
        }

        public Builder skipContainer(View skipContainer) {
            options.skipContainer = skipContainer;
            return this;
        }

        public Builder hotStart(boolean hotStart) {
            options.hotStart = hotStart;
            return this;
        }

        public Builder adListener(MobSplashAdListenerAdapter listener) {
            options.adListener = listener;
            return this;
        }

        public Builder timeoutMillis(long timeoutMillis) {
            options.timeoutMillis = timeoutMillis;
            return this;
        }

        public SplashAdOptions build() {
            return options;
        }
    }
}
