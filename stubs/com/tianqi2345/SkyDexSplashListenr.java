// Stand-in for the tianqi2345 splash listener (not served by any registry); the name is the SDK's.
package com.tianqi2345;

public interface SkyDexSplashListenr {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdClick();
}
