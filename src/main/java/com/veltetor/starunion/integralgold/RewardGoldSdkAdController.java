/*
 * Fetches at most one ad for the gold pop-up, enforces the daily show cap, and shares the result
 * through static cache fields plus a RewardGoldAdEvent on the bus. fetchAd clears the cache,
 * checks the cap and the main id, then asks AdLoader for ads. Each of its outcomes ends in
 * postAdEvent, which caches before posting, so a dialog created later reads the cache and one
 * already open gets the event. applyRewardConfig stores the ad config from a finished reward task,
 * and recordShowToday and canShowAdToday keep the per-day count.
 */
package com.veltetor.starunion.integralgold;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.adhome.AdLoader;
import com.veltetor.adhome.ad.model.AdItem;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.DateUtil;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.starunion.reward.TaskRecordEncoder;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.utils.eventmodel.RewardGoldAdEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardGoldSdkAdController {
    private static final String TAG = "RewardGoldSdkAdController";

    // true once a fetch has finished, even when it brought no ad
    private static boolean hasCachedAd;
    /**
     * Null both before a fetch and after a fetch that found no ad; hasCachedAd tells these apart.
     */
    private static AdItem cachedAd;

    public static class AdFetchCallback implements AdLoader.AdLoadCallback {
        @Override
        public void onLoaded(List<AdItem> adList) {
            if (adList == null || adList.size() == 0) {
                postAdEvent(null);
            } else {
                // The first non-null item is used; for [null, A, B] the loop skips index 0 and
                // picks A, and a list holding only nulls posts null.
                AdItem ad = adList.get(0);
                if (ad == null) {
                    if (adList.size() > 1) {
                        for (int i = 0; i < adList.size(); i++) {
                            AdItem temp = adList.get(i);
                            if (temp != null) {
                                ad = temp;
                                break;
                            }
                        }
                    }
                }
                if (ad == null) {
                    postAdEvent(null);
                } else {
                    LogUtils.log(TAG, "fetch ad successfully: " + ad.getTitle());
                    postAdEvent(ad);
                }
            }
        }

        @Override
        public void onFail2(Throwable throwable) {
            postAdEvent(null);
            StatsReporter.onEvent("hourpop_ad_fail_business");
        }

        @Override
        public void onTimeout() {
            postAdEvent(null);
            StatsReporter.onEvent("hourpop_ad_timeout_business");
        }

        @Override
        public void onEmpty() {
            postAdEvent(null);
        }
    }

    public static void fetchAd() {
        // Clearing first makes a dialog opened during the request see isAdCached false and wait
        // for the event.
        clearCache();
        if (!canShowAdToday()) {
            // Posting null still marks the fetch as finished, so the dialog falls back to the
            // default ad.
            postAdEvent(null);
            return;
        }

        String mainAdId = IntegralGoldAdSettings.getMainAdId();
        String subAdId = IntegralGoldAdSettings.getSubAdId();
        LogUtils.log(TAG, "prepare to fetch ad, ad-id: ["
                + mainAdId + ","
                + subAdId + "]");

        // main ad id must not be empty
        if (TextUtils.isEmpty(mainAdId)) {
            postAdEvent(null);
            return;
        }

        List<String> secondaryIdList = new ArrayList<>();
        // The sub id is optional and becomes the only secondary id when present.
        if (!TextUtils.isEmpty(subAdId)) {
            secondaryIdList.add(subAdId);
        }

        StatsReporter.onEvent("hourpop_ad_request_business");
        AdLoader loader = new AdLoader();
        loader.loadAds(Browser.getApplication(),
                mainAdId, secondaryIdList, 2000L, null, 1,
                new AdFetchCallback());
    }

    public static boolean isAdCached() {
        return hasCachedAd;
    }

    public static AdItem getCachedAd() {
        return cachedAd;
    }

    /**
     * A null ad is cached too, recording a finished fetch that brought nothing.
     */
    public static synchronized void cacheAd(AdItem adModel) {
        LogUtils.log(TAG, "write ad to cache: "
                + (adModel == null ? "null" : adModel.getTitle()));
        hasCachedAd = true;
        cachedAd = adModel;
    }

    public static synchronized void clearCache() {
        hasCachedAd = false;
        cachedAd = null;
    }

    public static void applyRewardConfig(StarTaskBean.RewardBean rewardBean) {
        // Config is applied only for a reward whose task is recorded as finished.
        if (rewardBean == null || !TaskRecordEncoder.isTaskFinished(rewardBean.taskId)) {
            return;
        }
        if (rewardBean.popUp == null) {
            // With no pop-up the ids are removed, so getMainAdId returns empty and fetchAd stops
            // before requesting.
            IntegralGoldAdSettings.clearAdConfig();
            return;
        }
        IntegralGoldAdSettings.saveAdConfig(rewardBean.popUp.mainId,
                rewardBean.popUp.subId,
                rewardBean.popUp.adNum);
    }

    /**
     * A record from today is incremented, and any other date restarts at 1; stored count 2 for
     * today becomes 3, while a record from an earlier day becomes 1.
     */
    public static void recordShowToday() {
        String todayDateText = DateUtil.format(new Date(), "yyyy-MM-dd");
        String showDateText = IntegralGoldAdSettings.getShowDate();
        int showTimes = 1;
        if (TextUtils.equals(todayDateText, showDateText)) {
            showTimes = IntegralGoldAdSettings.getShowTimes() + 1;
        }
        IntegralGoldAdSettings.saveShowRecord(todayDateText, showTimes);
    }

    /**
     * The cap applies only when the record is from today; with a cap of 3, a fourth fetch today is
     * refused once the count reaches 3, and a record from another day always allows the fetch.
     */
    public static boolean canShowAdToday() {
        String todayDateText = DateUtil.format(new Date(), "yyyy-MM-dd");
        String showDateText = IntegralGoldAdSettings.getShowDate();
        if (TextUtils.equals(todayDateText, showDateText)) {
            int showTimes = IntegralGoldAdSettings.getShowTimes();
            int maxTimes = IntegralGoldAdSettings.getMaxShowTimes();
            if (showTimes >= maxTimes) {
                LogUtils.log(TAG, "ad has shown ["
                        + showTimes + "] times, more than ["
                        + maxTimes + "] time");
                return false;
            }
        }
        return true;
    }

    private static void postAdEvent(AdItem adModel) {
        // The cache is written before posting so subscribers and later cache readers see the same
        // result.
        cacheAd(adModel);

        RewardGoldAdEvent event;
        if (adModel != null) {
            event = new RewardGoldAdEvent(adModel);
        } else {
            event = new RewardGoldAdEvent((AdItem) null);
        }
        BusProvider.getInstance().post(event);
    }
}
