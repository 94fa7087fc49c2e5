// Stand-in for the mobile2345 ads SDK's interstitial ad (not served by any registry): loadAd registers
// the options' listener with InterstitialClient and reports through it that no ad is served.
package com.mobile2345.ads.ad.intersitial;

import com.we.protocal.interstitial.InterstitialAdOptions;
import com.we.protocal.interstitial.InterstitialClient;

public class MobInterstitialAd {

    private final InterstitialAdOptions options;

    public MobInterstitialAd(InterstitialAdOptions options) {
        this.options = options;
    }

    public void loadAd() {
        if (options != null && options.getAdListener() != null) {
            InterstitialClient.registerListener(options.getAdListener());
            InterstitialClient.notifyAdFail("no ad");
        }
    }
}
