/*
 * Builds one multi-line text report of the app's build settings and the ids and keys configured
 * for its ad, push, share, update, speech, news and account SDKs. The report starts with every
 * entry of BuildConfigValues.config. It continues with version and channel from AppInfo, and then
 * a fixed run of sections, each a header line followed by "key = value" lines. Most values are
 * read from string or integer resources of the application returned by Browser.getApplication(),
 * and one comes from PushManager. Nothing is cached or stored, so each call reads every value
 * anew, and the application object must already exist when the method runs.
 */
package com.veltetor.setting.config;

import com.veltetor.Browser;
import com.veltetor.BuildConfigValues;
import com.veltetor.R;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.push.PushManager;

import java.util.Map;

/**
 * 输出构建配置信息
 *
 */
public class BuildConfigDump {
    /**
     * 以字符串形式输出构建配置及各SDK的配置
     */
    public static String buildConfigString() {
        // Every entry line is written as "key = value ; \n", and every section after the first
        // opens with a blank line and a "=======" header, so the text can be shown as-is or split
        // on newlines into one setting per line.
        StringBuilder builder = new StringBuilder();
        builder.append(" ======== build config ======= \n");
        // Lines appear in the iteration order of BuildConfigValues.config, so their order depends
        // on that map's implementation, not on this method.
        for (Map.Entry<String, String> entry : BuildConfigValues.config.entrySet()) {
            builder.append(entry.getKey());
            builder.append(" = ");
            // StringBuilder.append writes a null value as the text "null", so an entry with no
            // value still produces a line such as "key = null ; ".
            builder.append(entry.getValue());
            builder.append(" ; \n");
        }

        // From here on the labels are fixed text chosen in this method, not keys taken from the
        // map, so renaming a label changes only the report.
        builder.append("\n ======= 版本号&渠道号 ======== \n");
        // Version name, version code and channel are read from AppInfo for the running application
        // rather than from the build map, so they show what the installed package reports.
        builder.append("versionName").append(" = ").append(AppInfo.getVersionName(Browser.getApplication())).append(" ; \n");
        builder.append("versionCode").append(" = ").append(AppInfo.getVersionCode(Browser.getApplication())).append(" ; \n");
        builder.append("channel").append(" = ").append(AppInfo.getChannel(Browser.getApplication())).append(" ; \n");

        // The first ad sections read through Context.getString directly, while later sections go
        // through ResourceUtils.getString; both read the same resource table by R id.
        builder.append("\n ======= baidu_mob_ad ======= \n");
        // 百度广告 id
        builder.append("ad_id").append(" = ").append(Browser.getApplication().getString(R.string.baidu_mob_ad_id)).append(" ; \n");
        // Context.getString throws Resources.NotFoundException when an id has no value in the
        // current configuration, which would abort the whole report rather than skip one line.
        builder.append("baidu_splash_ad_place_id").append(" = ").append(Browser.getApplication().getString(R.string.baidu_splash_ad_place_id)).append(" ; \n");

        builder.append("\n ======= 广点通 ======= \n");
        builder.append("guang_dian_tong_ad_id").append(" = ").append(Browser.getApplication().getString(R.string.guang_dian_tong_ad_id)).append(" ; \n");
        builder.append("guang_dian_tong_splash_ad_place_id").append(" = ").append(Browser.getApplication().getString(R.string.guang_dian_tong_splash_ad_place_id)).append(" ; \n");
        // The labels on this and the following lines are descriptive Chinese text, while the
        // values still come from the named R.string resources.
        builder.append("商业化信息流广点通媒体id = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id)).append(" ; \n");
        builder.append("锁屏新闻广点通SDK广告位id = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_lock_ad_place_id)).append(" ; \n");
        builder.append("信息流广告广点通广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_business_ad_place_id)).append(" ; \n");
        builder.append("广点通插屏广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_gdt_ad_id)).append(" ; \n");
        builder.append("广点通激励视频广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_video_ad_id)).append(" ; \n");


        builder.append("\n ======= 头条联盟广告 ======= \n");
        // Each section pairs an app-level id with one or more placement ids for the same SDK, in
        // the order the resource names list them.
        builder.append("sns_app_id").append(" = ").append(Browser.getApplication().getString(R.string.sns_app_id)).append(" ; \n");
        builder.append("sns_ad_id").append(" = ").append(Browser.getApplication().getString(R.string.sns_ad_id)).append(" ; \n");

        builder.append("\n ======= feedback ======= \n");
        builder.append("feedback_app_key").append(" = ").append(Browser.getApplication().getString(R.string.feedback_app_key)).append(" ; \n");
        builder.append("feedback_app_id").append(" = ").append(Browser.getApplication().getString(R.string.feedback_app_id)).append(" ; \n");

        builder.append("\n ======= push ======= \n");
        // The configured push key comes from resources, while the registration id on the next
        // lines is whatever PushManager holds at the moment of the call.
        builder.append("jpush_key").append(" = ").append(Browser.getApplication().getString(R.string.jpush_key)).append(" ; \n");
        // The registration id can differ from one call to the next; if PushManager returns null,
        // the line reads "push regid = null ; ".
        String pushregid = PushManager.getPushRedId2();
        builder.append("push regid").append(" = ").append(pushregid).append(" ; \n");

        builder.append("\n ======= 友盟 ======= \n");
        builder.append("友盟AppKey").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.umeng_app_key)).append(" ; \n");

        builder.append("\n ======= 分享 ======= \n");
        // Share ids are each followed by the matching secret resource, so id and key for one
        // platform sit on adjacent lines.
        builder.append("微信分享id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_weixin_id)).append(" ; \n");
        builder.append("微信分享key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_weixin_secrete)).append(" ; \n");
        builder.append("QQ分享id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_qq_id)).append(" ; \n");
        builder.append("QQ分享key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_qq_secrete)).append(" ; \n");
        builder.append("新浪分享id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_sina_id)).append(" ; \n");
        builder.append("新浪分享key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_sina_secrete)).append(" ; \n");
        // The back page value is appended as stored in resources, with no parsing or checks.
        builder.append("新浪分享返回地址").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.share_sina_back_page)).append(" ; \n");


        builder.append("\n ======= app_update ======= \n");
        builder.append("app_update_key").append(" = ").append(Browser.getApplication().getString(R.string.app_update_key)).append(" ; \n");

        builder.append("\n ======= fifty_bang ======= \n");
        builder.append("fifty_bang_project_name").append(" = ").append(Browser.getApplication().getString(R.string.fifty_bang_project_name)).append(" ; \n");
        builder.append("fifty_bang_app_key").append(" = ").append(Browser.getApplication().getString(R.string.fifty_bang_app_key)).append(" ; \n");

        // This older ad section lists the app id and interact placement first, then the five
        // lock-screen ids, then the insert-screen id.
        builder.append("\n ======= 商业化_sdk ======= \n");

        builder.append("mobile_sdk_ad_app_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_ad_app_id)).append(" ; \n");
        builder.append("mobile_sdk_interact_ad_place_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_interact_ad_place_id)).append(" ; \n");

        // These lock-screen resources are listed again under Chinese labels in the lock-screen
        // section further down, so changing one of these R ids means editing both places.
        builder.append("mobile_sdk_lockscreen_float_ad_app_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_float_ad_app_id)).append(" ; \n");
        builder.append("mobile_sdk_lockscreen_news_main_app_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_main_app_id)).append(" ; \n");
        builder.append("mobile_sdk_lockscreen_news_subsense_app_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_subsense_app_id)).append(" ; \n");
        builder.append("mobile_sdk_lockscreen_baidu_app_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_baidu_app_id)).append(" ; \n");
        builder.append("mobile_sdk_lockscreen_baidu_ad_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_baidu_ad_id)).append(" ; \n");

        builder.append("商业化插屏广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_ad_id)).append(" ; \n");

        // The newer ad section mixes resource values with the AppInfo channel on the last two
        // lines.
        builder.append("\n ======= 新版商业化_sdk ======= \n");
        builder.append("mobile_sdk_kaiping_gdt_ad_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_kaiping_gdt_ad_id)).append(" ; \n");
        builder.append("mobile_sdk_kaiping_baidu_ad_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_kaiping_baidu_ad_id)).append(" ; \n");
        builder.append("mobile_sdk_ad_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_ad_id)).append(" ; \n");
        builder.append("business_baidu_ad_id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_ad_id)).append(" ; \n");
        builder.append("商业化渠道配置").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.bussiness_sdk_channel)).append(" ; \n");
        // Both this line and the next print AppInfo.getChannel, the same value as the "channel"
        // line near the top, so one channel appears three times under different labels.
        builder.append("友盟渠道配置").append(" = ").append(AppInfo.getChannel(Browser.getApplication())).append(" ; \n");
        builder.append("信息流广告宿主的渠道").append(" = ").append(AppInfo.getChannel(Browser.getApplication())).append(" ; \n");

        // This section repeats four of the lock-screen ids already listed above, with readable
        // labels.
        builder.append("\n ======= 商业化sdk_锁屏信息流 ======= \n");
        builder.append("锁屏新闻互动式广告id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_float_ad_app_id)).append(" ; \n");
        builder.append("锁屏新闻主广告id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_main_app_id)).append(" ; \n");
        builder.append("锁屏新闻子广告id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_news_subsense_app_id)).append(" ; \n");
        builder.append("锁屏新闻百度SDK广告id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_lockscreen_baidu_ad_id)).append(" ; \n");

        // The section covers app, lock-screen, feed, rewarded-video, insert-screen and open-screen
        // ids for one SDK, plus a generic rewarded-video id on its own line.
        builder.append("\n ======= 商业化sdk_穿山甲&激励视频 ======= \n");
        builder.append("穿山甲媒体位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_media_id)).append(" ; \n");
        builder.append("穿山甲锁屏广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_lock_ad_id)).append(" ; \n");
        builder.append("穿山甲信息流广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_ad_id)).append(" ; \n");
        builder.append("激励视频广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_video_ad_id)).append(" ; \n");
        builder.append("穿山甲激励视频广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_video_ad_id)).append(" ; \n");
        builder.append("穿山甲插屏广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sdk_insert_screen_csj_ad_id)).append(" ; \n");
        builder.append("穿山甲开屏广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_csj_open_screen_ad_id)).append(" ; \n");

        // The SDK id and key are followed by its rewarded-video placement id.
        builder.append("\n ======= 商业化sdk sigMob ======= \n");
        builder.append("sigMob SDK媒体位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_id)).append(" ; \n");
        builder.append("sigMob SDK媒体位key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_key)).append(" ; \n");
        builder.append("sigMob SDK激励视频广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_sig_mob_ad_id)).append(" ; \n");


        builder.append("\n ======= 商业化sdk 快手激励视频广告 ======= \n");
        builder.append("快手 应用id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_ks_app_id)).append(" ; \n");
        builder.append("快手 媒体位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_ks_media_id)).append(" ; \n");


        // The page-mark resource is printed on its own under a section of its own.
        builder.append("\n ======= 商业化sdk 试用中心位置标识 ======= \n");
        builder.append("商业化sdk 试用中心位置标识").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_position_page_mark)).append(" ; \n");

        builder.append("\n ======= 信息流sdk ======= \n");
        // The news SDK section reads host id, channel, media ids and the short- and small-video
        // media ids from resources whose names share the news2345 prefix.
        builder.append("信息流宿主id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_host_id)).append(" ; \n");
        builder.append("信息流sdk渠道号").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_channel)).append(" ; \n");
        builder.append("信息流AppName").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_channel)).append(" ; \n");
        builder.append("首页媒体位Id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_media_id)).append(" ; \n");
        builder.append("SDK短视频媒体位Id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_short_video_media_id)).append(" ; \n");
        builder.append("SDK小视频媒体位Id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_small_video_media_id)).append(" ; \n");

        builder.append("\n ======= 首页信息广告 ======= \n");
        // The main and sub feed ad ids are read from separate resources.
        builder.append("首页信息流主广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_main_id)).append(" ; \n");
        builder.append("首页信息流子广告位id").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.business_baidu_sub_id)).append(" ; \n");

        builder.append("\n ======= 百度语音_sdk ======= \n");

        // This is the only value read from an integer resource, through ResourceUtils.getInt on
        // R.integer, and it is appended as a decimal number rather than as text from a string
        // table.
        builder.append("baidu_speech_search_app_id").append(" = ").append(ResourceUtils.getInt(Browser.getApplication(), R.integer.baidu_speech_search_app_id)).append(" ; \n");
        builder.append("baidu_speech_search_api_key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.baidu_speech_search_api_key)).append(" ; \n");
        builder.append("baidu_speech_search_secret_key").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.baidu_speech_search_secret_key)).append(" ; \n");

        builder.append("\n ======= Account相关 ======= \n");
        // Account settings close the report; the label on the union line differs from the resource
        // name it reads.
        builder.append("account_mid").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.account_mid)).append(" ; \n");
        builder.append("union_uckey").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.uckey_browser2345)).append(" ; \n");
        builder.append("阿里一键登录appKey").append(" = ").append(ResourceUtils.getString(Browser.getApplication(), R.string.user_center_ali_secret)).append(" ; \n");


        // The report is built fresh on each call and returned as one string, with a trailing
        // newline after the last entry line.
        return builder.toString();
    }
}
