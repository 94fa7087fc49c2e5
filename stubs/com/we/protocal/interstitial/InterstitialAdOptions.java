// Stand-in for the ads SDK's interstitial options (com.we, not served by any registry).
package com.we.protocal.interstitial;

public class InterstitialAdOptions {

    private String gdtAdId;
    private String adSenseId;
    private String csjAdId;
    private IInterstitialAdListener adListener;

    public IInterstitialAdListener getAdListener() {
        return adListener;
    }

    public static class Builder {
        private final InterstitialAdOptions options = new InterstitialAdOptions();

        public Builder setGdtAdId(String id) {
            options.gdtAdId = id;
            return this;
        }

        public Builder setAdSenseId(String id) {
            options.adSenseId = id;
            return this;
        }

        public Builder setCsjAdId(String id) {
            options.csjAdId = id;
            return this;
        }

        public Builder adListener(IInterstitialAdListener listener) {
            options.adListener = listener;
            return this;
        }

        public InterstitialAdOptions build() {
            return options;
        }
    }
}
