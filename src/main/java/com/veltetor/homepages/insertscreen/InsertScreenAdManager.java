/*
 * Chooses which interstitial ad, if any, to show next. getAdToShow reads the last show time and
 * per-type daily counts from preferences, resetting counts on a new day, then checks the saved
 * insert screen configuration against network, frequency and daily total limits. It filters the
 * server rules to supported types, dropping the own type when no valid downloaded material exists.
 * With several rules left it sorts them by display round and server order to balance shows by
 * proportion. The counts live in fields of the lazily created singleton and are refreshed on every
 * call.
 */
package com.veltetor.homepages.insertscreen;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.PathUtils;
import com.veltetor.utils.eventmodel.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InsertScreenAdManager {

    /**
     * Rule types this manager can build an ad for; any other adtype is filtered out by
     * isSupportedType.
     */
    private static final String[] adTypes = new String[]{"own", "2345business_19"};

    private static InsertScreenAdManager instance;

    /**
     * Refreshed from preferences at the start of each getAdToShow call; createCalculateRule reads
     * the counts, so it must run after that refresh.
     */
    private long lastShowTime;
    private int ownCount;
    private int businessCount;

    private InsertScreenAdManager() {

    }

    public static InsertScreenAdManager getInstance() {
        if(instance == null) {
            instance = new InsertScreenAdManager();
        }
        return instance;
    }

    public InsertScreenAd getAdToShow() {
        // The show time must be read before resetCountsIfNewDay, which compares against it, and
        // the counts after it so a reset yields 0.
        lastShowTime = PreferenceUtils.getLong(Browser.getApplication(), "insert_screen_ad_show_time", 0L);
        resetCountsIfNewDay();
        ownCount = PreferenceUtils.getInt(Browser.getApplication(), "insert_screen_own_ad_count", 0);
        businessCount = PreferenceUtils.getInt(Browser.getApplication(), "insert_screen_business_ad_count", 0);

        OperationADNetData adNetData = OpenScreenAdManager.getInstance().getAdData();
        // 现在距离上一次展示已经过了多久
        long timeSpan = Math.abs(System.currentTimeMillis() - lastShowTime);

        // 判断插屏广告能不能继续展示
        boolean showAd = adNetData != null && adNetData.chaping != null
                && NetworkUtils2.isNetworkAvailable(Browser.getApplication())
                && timeSpan >= adNetData.chaping.frequency * 60 * 60 * 1000
                && ownCount + businessCount < adNetData.chaping.totalTimes;

        // Example: frequency 2 needs a gap of 7,200,000 ms; with totalTimes 5, 2 own and 3
        // business shows reach the limit and null is returned. Math.abs also lets a show time in
        // the future pass once it is far enough away.
        if (!showAd) {
            return null;
        }

        // This filters adNetData.chaping.rules itself, removing unsupported entries from that
        // list, and may start material downloads for the own type.
        List<OperationADNetData.AdBean.RuleBean> rules = getAvailableRules(adNetData);

        if (rules == null || rules.isEmpty()) {
            return null;
        }

        // A single rule is used directly, with no proportion balancing.
        if(rules.size() == 1) {
            OperationADNetData.AdBean.RuleBean rule = rules.get(0);
            return createAdController(rule.adtype, rule.url);
        }

        List<CalculateRuleModel> calculateList = new ArrayList<>();
        for (int i = 0; i < rules.size(); i++) {
            OperationADNetData.AdBean.RuleBean rule = rules.get(i);
            // The list index becomes the priority, so earlier rules win ties in round.
            CalculateRuleModel calculateRule = createCalculateRule(rule.adtype, rule.proportion, i, rule.url);
            if (calculateRule != null && calculateRule.adType != null) {
                calculateList.add(calculateRule);
            }
        }

        // 使用自定义的排序方法调取第一个即为最适合的广告类型，之后的对象数据都不使用
        Collections.sort(calculateList);
        // Example: own with proportion 2 and 3 shows has round 1, business with proportion 1 and 0
        // shows has round 0, so business sorts first and is picked.
        CalculateRuleModel bestRule = calculateList.get(0);

        InsertScreenAd adController = createAdController(bestRule.adType, bestRule.url);
        // 有可能优先级高的没数据，这时候就去找优先级第一的
        if(adController == null) {
            // Falls back to the first rule when no ad object could be built for the sorted choice.
            OperationADNetData.AdBean.RuleBean rule = rules.get(0);
            adController = createAdController(rule.adtype, rule.url);
        }
        return adController;
    }

    /**
     * 使用后台数据返回所有的规则
     * <p>这个方法不包含本地控制的展示次数</p>
     *
     * @param adNetData 广告的网络返回数据
     * @return 网络规则
     */
    public List<OperationADNetData.AdBean.RuleBean> getSupportedRules(OperationADNetData adNetData) {
        // Like getAvailableRules, it removes entries from the given rules list in place, but it
        // does not check whether own material is ready.
        if (adNetData == null || adNetData.chaping == null || adNetData.chaping.rules == null) {
            return null;
        }

        List<OperationADNetData.AdBean.RuleBean> rules = adNetData.chaping.rules;
        Iterator<OperationADNetData.AdBean.RuleBean> iterable = rules.iterator();
        while (iterable.hasNext()) {
            OperationADNetData.AdBean.RuleBean ruleBean = iterable.next();
            if (!isSupportedType(ruleBean)) {
                iterable.remove();
            }
        }
        return rules;
    }

    /**
     * 取插屏广告规则
     * <p>该方法会返回本地支持的所有类型广告，剔除不支持的</p>
     * <p>该方法会判断自建广告是否有符合条件的广告可供展示</p>
     *
     * @param adNetData 广告网络返回数据
     * @return 本地可以展示的广告
     */
    public List<OperationADNetData.AdBean.RuleBean> getAvailableRules(OperationADNetData adNetData) {
        if (adNetData == null || adNetData.chaping == null || adNetData.chaping.rules == null) {
            return null;
        }

        List<OperationADNetData.AdBean.RuleBean> rules = adNetData.chaping.rules;
        Iterator<OperationADNetData.AdBean.RuleBean> iterable = rules.iterator();
        while (iterable.hasNext()){
            OperationADNetData.AdBean.RuleBean ruleBean = iterable.next();
            // The own type needs at least one in-date, verified material file; hasValidResources
            // is evaluated again for each own rule.
            if(TextUtils.equals("own", ruleBean.adtype) && !hasValidResources(adNetData.chaping)) {
                iterable.remove();
            } else if (!isSupportedType(ruleBean)) {
                iterable.remove();
            }
        }

        return rules;
    }

    /**
     * 根据广告类型和广告的规则生成排序对象，供后期排序
     *
     * @param type 广告类型
     * @param netProportion 后台返回的比例
     * @param priority 全局的优先级排位
     * @return 显示这个类型广告的排序对象
     */
    private CalculateRuleModel createCalculateRule(String type, int netProportion, int priority, String url) {
        if (type == null) {
            return null;
        }

        if (TextUtils.equals("own", type)) {
            // Each type is paired with its own daily shown count, so the round reflects how far
            // that type has progressed through its proportion.
            return new CalculateRuleModel("own", ownCount, netProportion, priority, url);
        } else if (TextUtils.equals("2345business_19", type)) {
            return new CalculateRuleModel("2345business_19", businessCount, netProportion, priority, url);
        }

        return null;
    }

    /**
     * 创建广告展示控制器
     *
     * @param adType 广告类型
     * @param url 如果是自建广告，这个参数会传广告的跳转链接
     * @return 广告展示控制器
     */
    private InsertScreenAd createAdController(String adType, String url) {
        if (adType == null) {
            return null;
        }

        // Stays null for any type other than the two known ones.
        AbstractInsertScreenAd adController = null;
        if (TextUtils.equals("own", adType)) {
            adController = new InsertScreenAdView();// 自建
        } else if (TextUtils.equals("2345business_19", adType)) {
            adController = new BusinessInsertScreenAd();// 商业
        }
        return adController;
    }

    /**
     * 判断自建广告是否有符合条件的广告可以展示
     *
     * @param adBean 后台返回的插屏广告
     * @return true 可以展示， false 不可以展示
     */
    private boolean hasValidResources(OperationADNetData.AdBean adBean) {
        // 没有对应广告或者广告是空的时直接返回不展示
        if (adBean == null || adBean.data == null || adBean.data.size() == 0) {
            return false;
        }

        // Divided to seconds because it is compared with sdate and edate below.
        long currentTime = System.currentTimeMillis() / 1000;
        boolean hasValidResources = false;
        List<OperationADNetData.AdBean.OperationDataBean> dataList = adBean.data;
        for (OperationADNetData.AdBean.OperationDataBean dataBean : dataList) {
            String url = dataBean.img;
            String path = FileUtils2.getCachedFilePath(PathUtils.CachePaths.getAdInsertPath(), url);
            // 不满足展示条件，直接删除素材
            if (currentTime < dataBean.sdate || currentTime >= dataBean.edate) {
                FileUtils2.deleteFile(PathUtils.CachePaths.getAdInsertPath() + FileUtils2.getFileName(url));
            } else {
                // A missing file or an MD5 that differs from the server value requests a fresh
                // download and does not count as valid this time; only an in-window item with a
                // matching file makes the result true.
                if (TextUtils.isEmpty(path) || !TextUtils.equals(Md5Utils.getFileMd5(new File(path)), dataBean.md5)) {
                    OpenScreenAdManager.getInstance().downloadFile(url, PathUtils.CachePaths.getAdInsertPath(), false);
                } else {
                    hasValidResources = true;
                }
            }
        }
        return hasValidResources;
    }

    /**
     * 判断当前这个类型是不是本地支持的类型
     * @param ruleBean 网络返回数据
     * @return true 支持， false 不支持
     */
    private boolean isSupportedType(OperationADNetData.AdBean.RuleBean ruleBean) {
        // Rules with a proportion of 0 or less are rejected, which keeps the divisor in
        // CalculateRuleModel nonzero.
        if (ruleBean == null || ruleBean.proportion <= 0 || TextUtils.isEmpty(ruleBean.adtype)) {
            return false;
        }

        boolean supported = false;
        for (String type : adTypes) {
            if(TextUtils.equals(type, ruleBean.adtype)) {
                supported = true;
                break;
            }
        }

        return supported;
    }

    /**
     * 在发现日期变更的时候，取值要重置标记的数据
     */
    private void resetCountsIfNewDay() {
        long currentTime = System.currentTimeMillis();
        // No recorded show time also clears the counts, the same as a show on an earlier day.
        if (lastShowTime == 0) {
            PreferenceUtils.remove(Browser.getApplication(), "insert_screen_own_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "insert_screen_business_ad_count");
        } else if (!DateUtils.isSameDay(new Date(currentTime), new Date(lastShowTime))) {
            PreferenceUtils.remove(Browser.getApplication(), "insert_screen_own_ad_count");
            PreferenceUtils.remove(Browser.getApplication(), "insert_screen_business_ad_count");
        }
    }

    /**
     * 该类用来排序不同的广告要展示哪个
     */
    private class CalculateRuleModel implements Comparable {
        /**
         * Sort key for one candidate rule: lower round first, and within equal rounds lower
         * netPriority first.
         */
        public String adType;
        public int localCount; // 本地记录的已展示次数
        public int netCount; // 后台返回数据中的展示比例，一直是常量
        public int netPriority; // 后台返回数据中广告配置的排序，一直是常量
        public int round; // 匹配轮次
        public String url;

        public CalculateRuleModel(String adType, int localCount, int netCount, int netPriority, String url) {
            this.adType = adType;
            this.localCount = localCount;
            this.netCount = netCount;
            this.netPriority = netPriority;
            this.url = url;

            // Integer division: 5 shows with proportion 2 gives round 2; a netCount of 0 leaves
            // round at 0.
            if(netCount != 0) {
                this.round = localCount / netCount;
            }
        }

        @Override
        public int compareTo(@NonNull Object o) {
            CalculateRuleModel ruleModel = (CalculateRuleModel) o;
            return compareByRound(ruleModel);
        }

        @Override
        public boolean equals(Object o) {
            // Equality looks only at adType, so two rules of the same type are equal here.
            return o != null
                    && o instanceof CalculateRuleModel
                    && TextUtils.equals(this.adType, ((CalculateRuleModel) o).adType);

        }

        /**
         * 比较轮次的方法，轮次靠前优先级高，相同轮次按照后台给的优先级来处理
         *
         * @param o 参与比较的对象
         */
        public int compareByRound(@NonNull CalculateRuleModel o) {
            // Never returns 0: equal round and equal priority still give -1. With rounds 1 and 1
            // and priorities 0 and 1, the first rule sorts ahead.
            return round <= o.round && (round < o.round || netPriority <= o.netPriority) ? -1 : 1;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return "CalculateRuleModel{"
                    + "adType='" + adType + '\''
                    + ", localCount=" + localCount
                    + ", netCount=" + netCount
                    + ", netPriority=" + netPriority
                    + ", round=" + round
                    + ", url=" + url
                    + '}';
        }
    }
}
