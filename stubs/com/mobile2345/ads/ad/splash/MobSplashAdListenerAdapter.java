// Stand-in for the mobile2345 ads SDK's splash listener adapter (not served by any registry): every
// callback does nothing until overridden.
package com.mobile2345.ads.ad.splash;

public abstract class MobSplashAdListenerAdapter {

    public void onAdPresent() {
    }

    public void onAdExposure() {
    }

    public void onAdClicked() {
    }

    public void onAdTick(long millisUntilFinished) {
    }

    public void onAdDismissed() {
    }

    public void onAdFail(String msg) {
    }
}
