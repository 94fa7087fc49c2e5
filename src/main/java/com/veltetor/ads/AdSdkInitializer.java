/*
 * Registers the app's channel ids and the ad network media and placement ids, all read from string
 * resources, with the ad SDK configuration, and then starts MobileAds with a result listener. On
 * success the callback builds the web page style settings, marks the SDK ready, asks the planet
 * SDK manager on the main thread to init ads for a logged-in user, pushes lock-screen and in-app
 * placement ids into AdSetting, and records a position page mark. The interactive listener is
 * registered once MobileAds.init returns, whether or not its callback has run yet. Two volatile
 * flags carry state between the SDK callback thread and other callers.
 */
package com.veltetor.ads;

import com.veltetor.Browser;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.AppInfo;
import com.mobile2345.ads.MobileAds;
import com.planet.light2345.bigdatasdk.ReportSDKClient;
import com.we.config.BusinessConfig;
import com.we.interfaces.SdkInitListener;
import com.we.model.ActivePullModel;
import com.we.protocal.MobAdConfigure;
import com.we.setting.AdSetting;
import com.we.setting.SettingBuilder;

public class AdSdkInitializer {

    /**
     * Set true by the success callback and false by the failure callback; volatile so a value
     * written on the SDK's callback thread is seen by other threads.
     */
    private static volatile boolean mobileAdsReady;
    /**
     * Set only after the first build completes, so later calls to applySettingBuilder return
     * early.
     */
    private static volatile boolean settingsApplied;

    /**
     * Every resource read here goes through Browser.getApplication() without a null check, so this
     * must run after the application object exists.
     */
    public static void initAdSdks() {
        // The business channel id comes from a string resource, while the Umeng and report channel
        // comes from AppInfo; both are set before any ad id is registered.
        String channelId = ResourceUtils.getString(Browser.getApplication(), R.string.bussiness_sdk_channel);
        BusinessConfig.setChannelId(channelId);

        String channel = AppInfo.getChannel(Browser.getApplication());
        BusinessConfig.setUmengChannel(channel);
        ReportSDKClient.setAppChannel(channel);

        // Each splash source is registered as a pair of an app or media id and an open-screen
        // placement id; the CSJ media id resource is reused for splash, reward and media
        // registration.
        MobAdConfigure.addSplashGdtAd(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_kaiping_gdt_ad_id));
        MobAdConfigure.addSplashBaiduAd(ResourceUtils.getString(Browser.getApplication(), R.string.baidu_mob_ad_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_kaiping_baidu_ad_id));
        MobAdConfigure.addSplashApiAd(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_ad_app_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_ad_id));
        MobAdConfigure.addSplashCsjAd(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_media_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_open_screen_ad_id));

        MobAdConfigure.addRewardApiAd(ResourceUtils.getString(Browser.getApplication(), R.string.business_video_ad_id));
        MobAdConfigure.addRewardCsjAd(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_media_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_video_ad_id));
        // GDT, Baidu and CSJ media ids are registered with the application context, separately
        // from the per-format placements that reuse the same ids.
        MobAdConfigure.addGdtMediaId(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id));
        MobAdConfigure.addRewardGdtAd(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_video_ad_id));
        MobAdConfigure.addBdMediaId(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_app_id));
        MobAdConfigure.addCsjMediaId(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_media_id));

        MobAdConfigure.addInterstitialAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_ad_id));

        // SigMob registration takes both an id and a key from resources before its reward
        // placement is added.
        MobAdConfigure.addSigMobMediaId(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_id), ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_key));
        MobAdConfigure.addRewardSigMobAd(ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_ad_id));

        MobAdConfigure.addKsMediaId(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.business_ks_app_id));
        // business_ks_app_id feeds both addKsMediaId above and the first argument of the KS reward
        // placement.
        MobAdConfigure.addRewardKsAd(ResourceUtils.getString(Browser.getApplication(), R.string.business_ks_app_id),
                ResourceUtils.getString(Browser.getApplication(), R.string.business_ks_media_id));

        // All MobAdConfigure registrations above happen before init is called.
        MobileAds.init(Browser.getApplication(), false, new SdkInitListener() {
            @Override
            public void onSuccess() {
                // Style settings are built first in the success path, and the ready flag is set
                // only after them.
                applySettingBuilder();

                LogUtils.log("BusinessAdSdkHelper", "init -> MobileAds.init.onSuccess ");
                mobileAdsReady = true;
                // The login check and initAds are posted to the main thread, so they may run after
                // the rest of this callback has finished.
                Browser.runOnMainThread(() -> {
                    if (PlanetSdkManager.isLoggedIn()) {
                        PlanetSdkManager.getInstance().initAds();
                    }
                });
                // AdSetting ids are built here only after init has succeeded.
                configureAdSettings();

                ActivePullModel.getInstance(Browser.getApplication()).addPositionPageMark(ResourceUtils.getString(Browser.getApplication(), R.string.business_position_page_mark));
            }

            @Override
            public void onFail() {
                // Failure does not undo the MobAdConfigure registrations made before init.
                mobileAdsReady = false;
            }
        }, true);

        // registerListener drops any earlier listener first, so calling initAdSdks again leaves
        // one listener attached.
        InteractiveListenerManager.getInstance().registerListener();
    }

    /**
     * Returns without doing anything when the application is null; business_baidu_ad_id is passed
     * to both setSdkBdAdId and setBdAdId.
     */
    public static void configureAdSettings() {
        if (Browser.getApplication() == null) {
            return;
        }

        AdSetting.getInstance(Browser.getApplication()).getSettingBuilder()
                .setBdAppId(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_app_id))
                .setCsjAppId(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_media_id))
                .setGdtAppId(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id))
                .setLockFloatAdId(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_float_ad_app_id))
                .setLockMainAdId(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_main_app_id))
                .setLockSubSenseIds(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_subsense_app_id))
                .setLockBdAdId(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_baidu_ad_id))
                .setCsjLockAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_lock_ad_id))
                .setLockGdtAdId(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_lock_ad_place_id))
                .setSdkBdAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_ad_id))
                .setSdkMainAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_main_id))
                .setSdkSubSenseIds(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_sub_id))
                .setSdkCsjAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_ad_id))
                .setSdkGdtAdId(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_business_ad_place_id))
                .setBdAdId(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_ad_id))
                .build();
    }

    /**
     * The flag is set only after build() returns, so if build throws, the next call tries again.
     */
    public static void applySettingBuilder() {
        if (settingsApplied) {
            return;
        }
        SettingBuilder.getInstance().setContext(Browser.getApplication())
                .setIsSupportHttps(false)
                .setStatusBarAndTopBarColor("#ffffff")
                .setTopBarIconColor("#222222")
                .setTopBarTitleColor("#222222")
                .setWebProgressStartColor("#4291F1")
                .setWebProgressEndColor("#CCCCCC")
                .build();
        settingsApplied = true;
    }
}
