/*
 * Shows a third-party SDK interstitial and keeps a flag the manager can poll. onShow builds
 * options from three string resources, attaches a new listener, marks the ad shown, flags a
 * special dialog on Browser and starts loading. The nested listener reacts to SDK callbacks:
 * failure and close clear the flag through a weak reference, presentation records the show time
 * and raises the daily business count that InsertScreenAdManager reads, and each callback reports
 * stats events. release unregisters the listener from InterstitialClient.
 */
package com.veltetor.homepages.insertscreen;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.mobile2345.ads.ad.intersitial.MobInterstitialAd;
import com.we.protocal.interstitial.IInterstitialAdListener;
import com.we.protocal.interstitial.InterstitialAdOptions;
import com.we.protocal.interstitial.InterstitialClient;

import java.lang.ref.WeakReference;

/**
 * 商业插屏广告
 */
public class BusinessInsertScreenAd extends AbstractInsertScreenAd implements InsertScreenAd {

    /**
     * Set when loading is requested and cleared by onAdClose or onAdFail. Both isShowing and isAvailable
     * return it.
     */
    protected boolean adShown;
    /**
     * Kept so release can unregister the same listener instance that was passed in the options.
     */
    private IInterstitialAdListener adListener;

    @Override
    protected void onShow() {
        adListener = new BusinessAdListener(this);
        InterstitialAdOptions options = new InterstitialAdOptions.Builder()
                .setGdtAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_gdt_ad_id))
                .setAdSenseId(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_ad_id))
                .setCsjAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_csj_ad_id))
                .adListener(adListener)
                .build();
        // Marked shown just before loadAd is requested, ahead of the SDK reporting onAdPresent.
        // onAdFail clears it again.
        adShown = true;
        // Set before loading; onAdFail resets it to false.
        Browser.setSpecialDialogShow(true);
        MobInterstitialAd interstitial = new MobInterstitialAd(options);
        interstitial.loadAd();
        StatsReporter.onEvent(new String[]{"chaping_request_business"});
    }

    @Override
    public boolean isShowing() {
        return adShown;
    }

    @Override
    public boolean isAvailable() {
        return adShown;
    }

    @Override
    public void release() {
        // Does nothing if onShow never ran, since the listener is only created there.
        if (adListener != null) {
            InterstitialClient.unRegisterListener(adListener);
        }
    }

     private static class BusinessAdListener implements IInterstitialAdListener {

        /**
         * Weak reference, so this listener does not keep the ad object reachable; once it is
         * collected, the callbacks skip the flag update but still log and report stats.
         */
        private WeakReference<BusinessInsertScreenAd> controller;

        public BusinessAdListener(BusinessInsertScreenAd controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void onAdFail(String error) {
            LogUtils.log("BusinessInsertScreenAdController", "onAdFail:" + error);
            if (controller != null) {
                BusinessInsertScreenAd adController = controller.get();
                if (adController != null) {
                    adController.adShown = false;
                }
            }
            // Ends the special dialog state set in onShow, since no ad will appear.
            Browser.setSpecialDialogShow(false);
            StatsReporter.onEvent(new String[]{"chaping_request_fail_business"});
        }

        @Override
        public void onAdPresent() {
            LogUtils.log("BusinessInsertScreenAdController", "onAdPresent");
            // Both values feed InsertScreenAdManager.getAdToShow: the time drives the frequency
            // check and the new-day reset, and the count adds to the daily total.
            PreferenceUtils.putLong(Browser.getApplication(), "insert_screen_ad_show_time", System.currentTimeMillis());

            // Read-modify-write: a stored 2 becomes 3; the manager clears this key when a new day
            // starts.
            int showCount = PreferenceUtils.getInt(Browser.getApplication(), "insert_screen_business_ad_count", 0);
            PreferenceUtils.putInt(Browser.getApplication(), "insert_screen_business_ad_count", showCount + 1);

            StatsReporter.onEvent(new String[]{"chaping_exposure"});
            StatsReporter.onEvent(new String[]{"chaping_exposure_business"});
        }

        @Override
        public void onAdClicked() {
            LogUtils.log("BusinessInsertScreenAdController", "onAdClicked");
            StatsReporter.onEvent(new String[]{"chaping_click"});
            StatsReporter.onEvent(new String[]{"chaping_click_business"});
        }

        @Override
        public void onAdClose() {
            LogUtils.log("BusinessInsertScreenAdController", "onAdClose");
            if (controller != null) {
                BusinessInsertScreenAd adController = controller.get();
                if (adController != null) {
                    // Clearing the flag lets the manager treat this ad as
                    // finished.
                    adController.adShown = false;
                }
            }
            StatsReporter.onEvent(new String[]{"chaping_close"});
            StatsReporter.onEvent(new String[]{"chaping_close_business"});
        }
    }
}
