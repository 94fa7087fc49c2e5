/*
 * Picks the hot-start splash ad controller to create when the app returns to the foreground. It
 * works from the ad data held by OpenScreenAdManager and from per-type show counts kept in
 * preferences. selectAd first calls canShowAd. That call reloads the last show times, clears the
 * counts on a new day, reloads the four counters into fields, and checks the network, the minimum
 * interval and the daily total. getValidRules then trims the configured rules. Each rule is
 * wrapped in a CalculateRule whose round is its count divided by its proportion, and the list is
 * sorted so the smallest ratio wins. The counter fields are shared state, so ranking uses the
 * counts read by the latest canShowAd call.
 */
package com.veltetor.homepages.openscreenhot;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.openscreen.HomepageControllerBase;
import com.veltetor.homepages.openscreen.OpenScreenHost;
import com.veltetor.homepages.insertscreen.OpenScreenAdManager;
import com.veltetor.homepages.insertscreen.OperationADNetData;
import com.veltetor.homepages.insertscreen.OperationADNetData.AdBean;
import com.veltetor.utils.eventmodel.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 热启动开屏广告选择：
 * 按 展示次数/配置比例 从小到大选取比值最小的广告，比值相同时按规则顺序优先展现。
 */
public class HotOpenAdSelector {

    /**
     * Allow-list that isKnownAdType matches each rule's adtype against; a rule whose type is not
     * listed here is removed from the rule list.
     */
    private static final String[] knownAdTypes = {"", "", "", ""};
    /**
     * The four counters are refreshed from preferences in every canShowAd call, and
     * buildCalculateRule pairs each rule type with one of them.
     */
    private int ownCount;   // 自建广告展现次数
    private int baiduCount; // 百度广告展现次数
    private int gdtCount;   // 广点通广告展现次数
    private int businessCount;  // 运营广告展现次数
    /**
     * Both times are reloaded in canShowAd; the later of the two marks the start of the frequency
     * interval, so a cold-start show also delays the next hot-start ad.
     */
    private long lastShowTime; // 广告展示时间
    private long lastOpenScreenTime;   // 冷启广告展示时间

    private static HotOpenAdSelector instance;

    private HotOpenAdSelector() {
    }

    public static HotOpenAdSelector getInstance() {
        if (instance == null) {
            instance = new HotOpenAdSelector();
        }
        return instance;
    }

    /**
     * Returns null when the gate fails, when no valid rule remains, or when no controller matches
     * the chosen type; each of these paths logs two stats events instead of returning an ad.
     */
    public OpenScreenHost selectAd() {

        OpenScreenHost result = null;
        OperationADNetData netData = OpenScreenAdManager.getInstance().getHotStartAdData();
        if (canShowAd()) {
            List<AdBean.RuleBean> ruleBeans = getValidRules(netData);
            if (ruleBeans == null || ruleBeans.isEmpty()) {

                StatsReporter.logStats();
                StatsReporter.logStats();
            } else {
                // With one rule there is nothing to rank, so its type is used directly and its
                // show count plays no part.
                if (ruleBeans.size() == 1) {
                    AdBean.RuleBean ruleBean = ruleBeans.get(0);
                    result = createAd(ruleBean.adtype, ruleBean.url);
                } else {
                    List<CalculateRule> calculateRules = new ArrayList<>();
                    // The rule's index in the configured list becomes its priority, so earlier
                    // rules win ties; rules whose type buildCalculateRule does not map are left
                    // out of the ranking.
                    for (int i = 0; i < ruleBeans.size(); i++) {
                        AdBean.RuleBean ruleBean = ruleBeans.get(i);
                        CalculateRule rule = buildCalculateRule(ruleBean.adtype, ruleBean.proportion, i, ruleBean.url);
                        if (rule != null && rule.adType != null) {
                            calculateRules.add(rule);
                        }
                    }
                    // Example: counts 4 and 1 with proportions 3 and 1 give rounds 4/3 = 1 and 1/1
                    // = 1; the tie goes to index 0, so the first rule is chosen.
                    Collections.sort(calculateRules);
                    CalculateRule rule = calculateRules.get(0);
                    result = createAd(rule.adType, rule.url);
                    // If the top-ranked type yields no controller, the first rule in configured
                    // order is tried instead.
                    if (result == null) {
                        AdBean.RuleBean ruleBean = ruleBeans.get(0);
                        result = createAd(ruleBean.adtype, ruleBean.url);
                    }
                }

                if (result == null) {
                    StatsReporter.logStats();
                    StatsReporter.logStats();
                }
            }
        } else {
            StatsReporter.logStats();
            StatsReporter.logStats();
        }
        return result;
    }

    /**
     * 获取可用的规则列表
     */
    public static List<AdBean.RuleBean> filterRulesByType(OperationADNetData netData) {

        // Returns null when the data or its rule list is missing. Otherwise it removes each rule
        // isKnownAdType rejects from netData.kaipingHot.rules itself and returns that same list
        // object. Unlike getValidRules, it does not check whether images are ready.
        if (netData == null
                || netData.kaipingHot == null
                || netData.kaipingHot.rules == null) {
            return null;
        }

        List<AdBean.RuleBean> beans = netData.kaipingHot.rules;

        Iterator<AdBean.RuleBean> it = beans.iterator();
        while (it.hasNext()) {
            AdBean.RuleBean ruleBean = it.next();

            if (!isKnownAdType(ruleBean)) {
                it.remove();
            }

        }

        return beans;
    }

    /**
     * 获得有效可以投放的广告规则
     */
    public static List<AdBean.RuleBean> getValidRules(OperationADNetData netData) {

        // Trims netData.kaipingHot.rules in place rather than building a new list, so later
        // callers holding the same data object see the shorter list; returns null when the data or
        // the list is missing.
        if (netData == null
                || netData.kaipingHot == null
                || netData.kaipingHot.rules == null) {
            return null;
        }

        List<AdBean.RuleBean> beans = netData.kaipingHot.rules;

        Iterator<AdBean.RuleBean> it = beans.iterator();
        while (it.hasNext()) {
            AdBean.RuleBean ruleBean = it.next();

            // For the type compared here, the rule survives only if isAdDataReady finds a cached
            // in-window image. That check can also start downloads or delete files as a side
            // effect.
            if (TextUtils.equals("", ruleBean.adtype)) {
                if (!isAdDataReady(netData.kaipingHot)) {
                    it.remove();
                    continue;
                }
            }

            if (!isKnownAdType(ruleBean)) {
                it.remove();
            }

        }

        return beans;
    }

    public int getDuration() {
        OperationADNetData netData = OpenScreenAdManager.getInstance().getHotStartAdData();

        // Defaults to 5 when no data is loaded, then clamps into 3..10; for example, a configured
        // 0 becomes 3 and 12 becomes 10.
        int duration = 5;
        if (netData != null && netData.kaipingHot != null) {
            duration = netData.kaipingHot.duration;
        }

        // 容错控制
        if (duration < 3) {
            duration = 3;
        } else if (duration > 10) {
            duration = 10;
        }

        return duration;
    }

    /**
     * Returns null for a null or unmatched type, which selectAd treats as a rule to skip; a
     * matched type gets its stored show count as localCount and the rule's proportion as netCount.
     */
    private CalculateRule buildCalculateRule(String adType, int netProportion, int netPriority, String url) {
        if (adType == null) {
            return null;
        }

        if (TextUtils.equals("", adType)) {
            return new CalculateRule("", ownCount, netProportion, netPriority, url);
        } else if (TextUtils.equals("baidu", adType)) {

            return new CalculateRule("baidu", baiduCount, netProportion, netPriority, url);
        } else if (TextUtils.equals("", adType)) {

            return new CalculateRule("", gdtCount, netProportion, netPriority, url);
        } else if (TextUtils.equals("", adType)) {

            return new CalculateRule("", businessCount, netProportion, netPriority, url);
        }
        return null;
    }

    boolean canShowAd() {
        // The times must be loaded before resetDailyCountsIfNeeded, because it decides from
        // lastShowTime whether to clear the counts.
        lastShowTime = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_ad_show_time", 0L);
        lastOpenScreenTime = PreferenceUtils.get(Browser.getApplication(), "open_screen_ad_show_time", 0L);

        resetDailyCountsIfNeeded();

        // The counters are read only after the reset, so on a new day the cleared keys are read
        // back instead of yesterday's totals.
        ownCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_own_ad_count", 0);
        baiduCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_baidu_ad_count", 0);
        gdtCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_gdt_ad_count", 0);
        businessCount = PreferenceUtils.get(Browser.getApplication(), "hot_open_screen_business_ad_count", 0);

        OperationADNetData netData = OpenScreenAdManager.getInstance().getHotStartAdData();

        // The later of the hot-start and cold-start show times is used.
        long compareTime = lastShowTime > lastOpenScreenTime ? lastShowTime : lastOpenScreenTime;

        // Math.abs keeps the gap positive even if the clock was set back before the stored time.
        long interval = Math.abs(System.currentTimeMillis() - compareTime);
        // The frequency is taken in minutes: a frequency of 30 needs 1,800,000 ms since the last
        // show. With a totalTimes of 3, the sum of the counts must still be 0, 1 or 2.
        return netData != null &&
                netData.kaipingHot != null &&
                NetworkUtils2.isNetworkAvailable(Browser.getApplication()) &&
                interval >= (netData.kaipingHot.frequency * 60 * 1000) &&
                (ownCount + baiduCount + gdtCount + businessCount) < netData.kaipingHot.totalTimes;
    }

    boolean hasRules() {
        // getValidRules trims the cached rule list in place and may start image downloads, so
        // calling this is not free of side effects.
        List<AdBean.RuleBean> beans = getValidRules(OpenScreenAdManager.getInstance().getHotStartAdData());
        return beans != null && !beans.isEmpty();
    }

    /**
     * Each recognised type sends a general and a type-specific show stat before its controller is
     * created; null or unmatched types return null without any stats.
     */
    private OpenScreenHost createAd(String adType, String url) {

        HomepageControllerBase base = null;
        if (adType == null) {
            return null;
        }

        if (TextUtils.equals("", adType)) {

            StatsReporter.sendStats("kaiping_hotstart_adshow_true");
            StatsReporter.sendStats("kaiping_hotstart_adshow_true_2345");
            base = new HotStartOwnAd();
        } else if (TextUtils.equals("baidu", adType)) {

            StatsReporter.sendStats("kaiping_hotstart_adshow_true");
            StatsReporter.sendStats("kaiping_hotstart_adshow_true_baidu");
            base = new HotOpenScreenController();
        } else if (TextUtils.equals("", adType)) {

            StatsReporter.sendStats("kaiping_hotstart_adshow_true");
            StatsReporter.sendStats("kaiping_hotstart_adshow_true_gdt");
            base = new HotStartGdtAd();
        } else if (TextUtils.equals("", adType)) {

            StatsReporter.sendStats("kaiping_hotstart_adshow_true");
            StatsReporter.sendStats("kaiping_hotstart_adshow_true_business");
            base = new HotStartBusinessAd();
        }

        return base;
    }

    /**
     * Returns true when at least one image whose window [sdate, edate) contains the current time
     * in seconds is cached with a matching MD5. Missing or mismatched in-window images start a
     * download and do not count as ready, and out-of-window images are deleted.
     */
    private static boolean isAdDataReady(AdBean netData) {

        if (netData == null || netData.data == null || netData.data.size() == 0) {
            return false;
        }

        // The current time is divided by 1000 because sdate and edate are compared in seconds.
        long currentTime = System.currentTimeMillis() / 1000;
        boolean isDownload = false;
        for (final AdBean.OperationDataBean dataBean : netData.data) {

            // 如果本次拉回的数据地址在本地没有，先进行下载
            final String imgUrl = dataBean.img;
            final String localFileDir = com.veltetor.utils.PathUtils.CachePaths.getHotOpenScreenPath();
            String localFilePath = FileUtils2.getLocalPath(localFileDir, imgUrl);

            // 如果有时间投放，如果不在投放时间内，删除该张广告图片
            if (currentTime >= dataBean.sdate && currentTime < dataBean.edate) {
                // 如果文件不存在或者文件MD5校验发生变化
                if (TextUtils.isEmpty(localFilePath) || !TextUtils.equals(Md5Utils.getFileMd5(new File(localFilePath)), dataBean.md5)) {
                    OpenScreenAdManager.getInstance().downloadFile(imgUrl, localFileDir, false);
                } else {
                    isDownload = true;
                }
            } else {
                // Deletion builds the path from the directory and file name directly, instead of
                // using the localFilePath resolved above.
                FileUtils2.deleteFile(localFileDir + FileUtils2.getFileName(imgUrl));
            }
        }
        return isDownload;
    }

    private static boolean isKnownAdType(AdBean.RuleBean ruleBean) {
        // Rules with a null value, an empty type or a proportion of zero or below are rejected
        // before the list lookup, which also keeps a zero divisor out of CalculateRule.
        if (ruleBean == null || ruleBean.proportion <= 0 || TextUtils.isEmpty(ruleBean.adtype)) {
            return false;
        }
        boolean contains = false;
        for (String item : knownAdTypes) {
            if (TextUtils.equals(item, ruleBean.adtype)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 没有展示记录或已不是同一天时，清空各热启广告的展示次数
     */
    private void resetDailyCountsIfNeeded() {
        // Only the hot-start show time decides the reset; a lastShowTime of 0 means no hot-start
        // show has been recorded, so all four counts are cleared.
        final long time = System.currentTimeMillis();
        if (lastShowTime == 0) {
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_baidu_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_own_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_gdt_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_business_ad_count");
        } else if (!DateUtils.isSameDay(new Date(time), new Date(lastShowTime))) {
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_baidu_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_own_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_gdt_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_business_ad_count");
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //////////////////-----------------Inner Class-------------------/////////////
    /////////////////////////////////////////////////////////////////////////////
    private class CalculateRule implements Comparable {
        /**
         * Ranking entry for one rule: localCount is the stored show count, netCount the configured
         * proportion, and netPriority the rule's position in the list.
         */
        public String adType;
        public String url;
        public int localCount;
        public int netCount;
        public int netPriority;
        public int round;

        @Override
        public int compareTo(@NonNull Object another) {

            return compareWith((CalculateRule) another);
        }

        public CalculateRule(String adType, int localCount, int netCount, int netPriority, String url) {
            this.adType = adType;
            this.localCount = localCount;
            this.netCount = netCount;
            this.netPriority = netPriority;
            this.url = url;
            // round uses integer division: 7 shows with a proportion of 3 give 2. A zero netCount
            // leaves round at 0.
            if (netCount != 0) {
                round = localCount / netCount;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof CalculateRule)) {
                return false;
            }
            CalculateRule comparator = (CalculateRule) o;
            return TextUtils.equals(adType, comparator.adType);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        public int compareWith(@NonNull CalculateRule other) {
            // round 是展示次数/配额，较小者优先；
            // 相同时按规则顺序 netPriority 优先
            if (round <= other.round) {
                if (round < other.round) {
                    return -1;
                }

                // On equal rounds, the lower index sorts first; equal priorities still return -1,
                // so this never returns 0.
                return netPriority <= other.netPriority ? -1 : 1;
            }

            return 1;
        }

        @Override
        public String toString() {
            return "CalculateRule{" +
                    "adType='" + adType + '\'' +
                    ", localCount=" + localCount +
                    ", netCount=" + netCount +
                    ", netPriority=" + netPriority +
                    ", round=" + round +
                    ", url=" + url+
                    '}';
        }
    }
}
