// Stand-in for the ads SDK's interstitial listener (com.we, not served by any registry).
package com.we.protocal.interstitial;

public interface IInterstitialAdListener {

    void onAdFail(String error);

    void onAdPresent();

    void onAdClicked();

    void onAdClose();
}
