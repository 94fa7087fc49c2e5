// Stand-in for the ads SDK's slot-id registry (com.we, not served by any registry): keeps every id it is
// given, by slot; no ad is loaded with them here.
package com.we.protocal;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobAdConfigure {

    private static final Map<String, String[]> ids = new LinkedHashMap<>();

    private static synchronized void put(String slot, String... values) {
        ids.put(slot, values);
    }

    public static void addSplashGdtAd(String appId, String adId) {
        put("splashGdt", appId, adId);
    }

    public static void addSplashBaiduAd(String appId, String adId) {
        put("splashBaidu", appId, adId);
    }

    public static void addSplashApiAd(String appId, String adId) {
        put("splashApi", appId, adId);
    }

    public static void addSplashCsjAd(String mediaId, String adId) {
        put("splashCsj", mediaId, adId);
    }

    public static void addRewardApiAd(String adId) {
        put("rewardApi", adId);
    }

    public static void addRewardCsjAd(String mediaId, String adId) {
        put("rewardCsj", mediaId, adId);
    }

    public static void addRewardGdtAd(String appId, String adId) {
        put("rewardGdt", appId, adId);
    }

    public static void addRewardSigMobAd(String adId) {
        put("rewardSigMob", adId);
    }

    public static void addRewardKsAd(String appId, String adId) {
        put("rewardKs", appId, adId);
    }

    public static void addInterstitialAdId(String adId) {
        put("interstitial", adId);
    }

    public static void addGdtMediaId(Context context, String mediaId) {
        put("gdtMedia", mediaId);
    }

    public static void addBdMediaId(Context context, String mediaId) {
        put("bdMedia", mediaId);
    }

    public static void addCsjMediaId(Context context, String mediaId) {
        put("csjMedia", mediaId);
    }

    public static void addSigMobMediaId(Context context, String mediaId, String key) {
        put("sigMobMedia", mediaId, key);
    }

    public static void addKsMediaId(Context context, String mediaId) {
        put("ksMedia", mediaId);
    }
}
