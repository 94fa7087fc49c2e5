/*
 * Picks which open-screen controller to show at launch, using the kaiping section of the shared ad
 * config. chooseAd loads the last show time and four per-type show counters from preferences. It
 * clears those counters first when no show is recorded or the last one was on another day, then
 * checks the network, a minimum interval and a total cap. Next it filters the config's rules in
 * place through getAvailableRules, ranks the survivors with CalculateRule and builds an
 * OpenScreenHost through createAd. The counters and show time are written by the splash
 * controllers, such as OpenScreenSplashAd; this class only reads and resets them.
 */
package com.veltetor.homepages.openscreen;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.insertscreen.OperationADNetData;
import com.veltetor.homepages.insertscreen.OperationADNetData.AdBean;
import com.veltetor.utils.PathUtils;
import com.veltetor.utils.eventmodel.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OpenScreenAdManager {

    /**
     * Epoch milliseconds of the last recorded show, read from "open_screen_ad_show_time"; 0 means
     * no show has been recorded. It must be loaded before resetCountsIfNewDay runs, because that
     * method compares against it.
     */
    private long lastShowTime;

    /**
     * Per-type show counters, cached from preferences on each chooseAd call. createCalculateRule
     * reads them, so they must be loaded before any rule is ranked.
     */
    private int ownAdCount;
    private int baiduAdCount;

    private int gdtAdCount;
    private int businessAdCount;

    /**
     * isValidRule accepts a rule's adtype only if it equals one of these entries.
     */
    private static final String[] validAdTypes = {"", "", "", ""};

    private OpenScreenAdManager() {
    }

    private static OpenScreenAdManager sInstance;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static OpenScreenAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new OpenScreenAdManager();
        }
        return sInstance;
    }

    public OpenScreenHost chooseAd() {
        lastShowTime = PreferenceUtils.get(Browser.getApplication(), "open_screen_ad_show_time", 0L);
        // The reset has to run before the counters are read, so that on a new day the removed keys
        // fall back to the default of 0.
        resetCountsIfNewDay();
        ownAdCount = PreferenceUtils.get(Browser.getApplication(), "open_screen_own_ad_count", 0);
        baiduAdCount = PreferenceUtils.get(Browser.getApplication(), "open_screen_baidu_ad_count", 0);
        gdtAdCount = PreferenceUtils.get(Browser.getApplication(), "open_screen_gdt_ad_count", 0);
        businessAdCount = PreferenceUtils.get(Browser.getApplication(), "open_screen_business_ad_count", 0);

        // The config comes from the insertscreen manager that shares this class's simple name,
        // which is why the name is fully qualified.
        OperationADNetData data = com.veltetor.homepages.insertscreen.OpenScreenAdManager.getInstance().getAdData();
        // abs keeps the gap positive even when the clock has moved back before lastShowTime.
        long diff = Math.abs(System.currentTimeMillis() - lastShowTime);
        // frequency is in minutes; for example, 30 requires diff >= 1,800,000 ms. totalTimes caps
        // the sum of all four counters, so counts of 2+1+0+0 with totalTimes 3 fail the check.
        boolean isSatisfied = (data != null) &&
                (data.kaiping != null) &&
                NetworkUtils2.isConnected(Browser.getApplication())
                && (diff >= data.kaiping.frequency * 60 * 1000) &&
                (ownAdCount + baiduAdCount + gdtAdCount + businessAdCount <
                        data.kaiping.totalTimes);
        OpenScreenHost host = null;
        if (isSatisfied) {
            // The returned list is data.kaiping.rules itself, so the rules filtered out here are
            // also gone from the shared config.
            List<AdBean.RuleBean> list = getAvailableRules(data);
            if (list != null && !list.isEmpty()) {
                // A single rule is used without ranking; if createAd knows no controller for its
                // type, host stays null.
                if (list.size() == 1) {
                    AdBean.RuleBean ruleBean = list.get(0);
                    host = createAd(ruleBean.adtype, ruleBean.url);
                } else {
                    List<CalculateRule> results = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AdBean.RuleBean ruleBean = list.get(i);
                        // Inside CalculateRule the type's show count becomes localCount, the
                        // rule's proportion becomes netCount and the list index i becomes
                        // netPriority. As a result, round equals shows divided by proportion.
                        CalculateRule calculateRule = createCalculateRule(ruleBean.adtype, ruleBean.proportion, i, ruleBean.url);
                        if (calculateRule != null && calculateRule.adType != null) {
                            results.add(calculateRule);
                        }
                    }
                    // Sorting puts the lowest round first and breaks ties by the lower index. For
                    // example, type A with 1 show and proportion 2 gets round 0, and type B with 3
                    // shows and proportion 2 gets round 1, so A is tried first.
                    Collections.sort(results);
                    CalculateRule res = results.get(0);
                    host = createAd(res.adType, res.url);
                    // When the top-ranked type has no controller, the first filtered rule is tried
                    // instead.
                    if (host == null) {
                        AdBean.RuleBean ruleBean = list.get(0);
                        host = createAd(ruleBean.adtype, ruleBean.url);
                    }
                }
                if (host == null) {
                    StatsReporter.report(new String[]{});
                    StatsReporter.report(new String[]{});
                }
            } else {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
            }
        } else {
            StatsReporter.report(new String[]{});
            StatsReporter.report(new String[]{});
        }
        return host;
    }

    /**
     * Removes rules that fail isValidRule from the config's own list and returns that same list.
     * It returns null when the config, its kaiping section or its rules are absent.
     */
    public static List<AdBean.RuleBean> filterValidRules(OperationADNetData data) {
        if (data == null || data.kaiping == null || data.kaiping.rules == null) {
            return null;
        }
        List<AdBean.RuleBean> rules = data.kaiping.rules;
        Iterator<AdBean.RuleBean> iterator = rules.iterator();
        while (iterator.hasNext()) {
            AdBean.RuleBean ruleBean = iterator.next();
            if (!isValidRule(ruleBean)) {
                iterator.remove();
            }
        }
        return rules;
    }

    // 过滤无效规则；本地图片未就绪时同时移除对应类型的规则
    public static List<AdBean.RuleBean> getAvailableRules(OperationADNetData data) {
        if (data == null || data.kaiping == null || data.kaiping.rules == null) {
            return null;
        }
        List<AdBean.RuleBean> rules = data.kaiping.rules;
        Iterator<AdBean.RuleBean> iterator = rules.iterator();
        while(iterator.hasNext()) {
            AdBean.RuleBean ruleBean = iterator.next();
            // hasReadyImages runs again for every matching rule. Each run may delete expired files
            // and start downloads, so a splash type with no ready image is dropped before ranking.
            if (TextUtils.equals("", ruleBean.adtype) && !hasReadyImages(data.kaiping)) {
                iterator.remove();
                continue;
            }
            if(!isValidRule(ruleBean)) {
                iterator.remove();
            }
        }
        return rules;
    }

    /**
     * Clamps the configured duration to the range 3 to 10 seconds and uses 4 when there is no
     * config; for example, 15 becomes 10 and 0 becomes 3. OpenScreenSplashAd applies the same
     * clamp.
     */
    public int getDuration() {
        OperationADNetData data = com.veltetor.homepages.insertscreen.OpenScreenAdManager.getInstance().getAdData();
        int duration = (data != null && data.kaiping != null) ? data.kaiping.duration : 4;
        if (duration < 3) {
            duration = 3;
        }
        if (duration > 10) {
            duration = 10;
        }
        return duration;
    }

    /**
     * Attaches the cached counter that matches the adType. It returns null for an unmatched or
     * null type, and chooseAd drops those nulls before sorting.
     */
    private CalculateRule createCalculateRule(String adType, int netPriority, int localCount, String url) {
        if (adType != null) {
            if (TextUtils.equals("", adType)) {
                return new CalculateRule("", ownAdCount, netPriority, localCount, url);
            } else if (TextUtils.equals("baidu", adType)) {
                return new CalculateRule("baidu", baiduAdCount, netPriority, localCount, url);
            } else if (TextUtils.equals("", adType)) {
                return new CalculateRule("", gdtAdCount, netPriority, localCount, url);
            } else if (TextUtils.equals("", adType)) {
                return new CalculateRule("", businessAdCount, netPriority, localCount, url);
            }
        }
        return null;
    }

    /**
     * Maps an ad type to a new controller and reports stats for every ad type. "guide_novel"
     * builds a WelcomeScreenController without reporting, and a null or unmatched type returns
     * null.
     */
    private OpenScreenHost createAd(String adType, String url) {
        HomepageControllerBase host = null;
        if (adType != null) {
            if (TextUtils.equals("", adType)) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                host = new OpenScreenSplashAd();
            } else if (TextUtils.equals("baidu", adType)) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                host = new BaiduOpenScreenAd();
            } else if (TextUtils.equals("guide_novel", adType)) {
                host = new WelcomeScreenController();
            } else if (TextUtils.equals("", adType)) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                host = new GdtSplashController();
            } else if (TextUtils.equals("", adType)) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                host = new BusinessSplashController();
            }
        }
        return host;
    }

    /**
     * A rule passes only when it is non-null, has a proportion above 0 and has a non-empty adtype
     * listed in validAdTypes.
     */
    private static boolean isValidRule(AdBean.RuleBean ruleBean) {
        if (ruleBean == null) {
            return false;
        }

        if (ruleBean.proportion > 0 && !TextUtils.isEmpty(ruleBean.adtype)) {
            for (String validType : validAdTypes) {
                if (TextUtils.equals(validType, ruleBean.adtype)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when at least one item inside its time window has a cached file whose MD5
     * matches. The loop does not stop early, so every item is visited: expired files are deleted,
     * and files that are missing or don't match are queued for download.
     */
    private static boolean hasReadyImages(AdBean adBean) {
        if (adBean == null || adBean.data == null || adBean.data.size() == 0) {
            return false;
        }

        boolean hasReadyImages = false;
        List<AdBean.OperationDataBean> dataList = adBean.data;

        // sdate and edate are in seconds, and the active window is [sdate, edate), so an item
        // stops counting at exactly edate.
        long currentTime = System.currentTimeMillis() / 1000;
        for (AdBean.OperationDataBean data : dataList) {
            String img = data.img;
            String filePath = FileUtils2.resolvePath(PathUtils.CachePaths.getScreenPath(), img);
            if (currentTime < data.sdate || currentTime >= data.edate) {
                // 不在有效期内，删除本地缓存
                FileUtils2.deleteFile(PathUtils.CachePaths.getScreenPath() + FileUtils2.fileNameOf(img));
            } else {
                if (!TextUtils.isEmpty(filePath) && TextUtils.equals(Md5Utils.fileMd5(new File(
                        filePath)), data.md5)) {
                    hasReadyImages = true;
                } else {
                    com.veltetor.homepages.insertscreen.OpenScreenAdManager.getInstance().downloadFile(img, PathUtils.CachePaths
                            .getScreenPath(), false);
                }
            }
        }

        return hasReadyImages;
    }

    /**
     * Clears all four counters when no show is recorded or the last show fell on a different day
     * according to DateUtils.isSameDay; the show time itself is not changed.
     */
    private void resetCountsIfNewDay() {
        long currentTime = System.currentTimeMillis();

        if (lastShowTime == 0) {
            PreferenceUtils.remove(Browser.getApplication(), "open_screen_baidu_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "open_screen_own_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "open_screen_gdt_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "open_screen_business_ad_count");
        } else {
            if (!DateUtils.isSameDay(new Date(currentTime), new Date(lastShowTime))) {
                PreferenceUtils.remove(Browser.getApplication(), "open_screen_baidu_ad_count");
                PreferenceUtils.remove(Browser.getApplication(), "open_screen_own_ad_count");
                PreferenceUtils.remove(Browser.getApplication(), "open_screen_gdt_ad_count");
                PreferenceUtils.remove(Browser.getApplication(), "open_screen_business_ad_count");
            }
        }
    }

    /**
     * Ranking record used only for sorting in chooseAd; round is an integer quotient, so 5 shows
     * with proportion 2 give 2.
     */
    private class CalculateRule implements Comparable {
        public String adType;
        public int localCount;
        public int netCount;
        public int netPriority;
        public int round;
        public String url;

        public CalculateRule(String adType, int localCount, int netCount, int netPriority, String
                url) {
            this.adType = adType;
            this.localCount = localCount;
            this.netCount = netCount;
            this.netPriority = netPriority;
            this.url = url;
            // A zero netCount leaves round at 0 and avoids dividing by zero; rules reaching here
            // already have a proportion above 0.
            if (netCount != 0) {
                this.round = localCount / netCount;
            }
        }

        @Override
        public int compareTo(@NonNull Object object) {
            CalculateRule rule = (CalculateRule) object;
            return compareRank(rule);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality looks only at adType, not at counts or url.
            if (obj == null || !(obj instanceof CalculateRule)) {
                return false;
            } else {
                return TextUtils.equals(adType, ((CalculateRule) obj).adType);
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Orders by round ascending; when rounds are equal, the lower netPriority (the rule's list
         * index) comes first.
         */
        public int compareRank(@NonNull CalculateRule rule) {
            int result = -1;
            if (round > rule.round) {
                result = 1;
            } else if (round < rule.round) {
                result = -1;
            } else if (netPriority > rule.netPriority) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }

        @Override
        public String toString() {
            return "CalculateRule{" +
                    "adType='" + adType + '\'' +
                    ", localCount=" + localCount +
                    ", netCount=" + netCount +
                    ", netPriority=" + netPriority +
                    ", round=" + round +
                    ", url=" + url +
                    '}';
        }
    }
}
