/*
 * Decides what to do when a web page asks to open another app, and keeps the rules behind that
 * decision current. refreshRulesAsync loads the bundled default rules on a background thread, but
 * only on first open. It then posts message 0 to a handler on the main looper, which fetches cloud
 * rules and updates the stored rules. resolveJumpOperation checks the in-memory skip records, then
 * the persisted allow records, then the URL rules for the package, and returns one of
 * AppJumpRule's operation codes. recordVisit feeds the two record sources that this lookup reads.
 */
package com.veltetor.js.appwhite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.database.AppJumpDatabase;
import com.veltetor.webframe.WebUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade that decides whether a cross-application jump should be allowed and keeps rules up to date.
 */
public class AppJumpHelper {
    /**
     * Skip records for the current process only; 5 is just the initial capacity, and entries are
     * added by cacheRecord and never removed in this class.
     */
    private static List<AppOpenRecord> recentRecords = new ArrayList<>(5);

    /**
     * Reads the persisted flag that parseRules sets to true when a rule source contains a "####"
     * line.
     */
    public static boolean isJumpDisabled() {
        return JumpAppPrefs.isDisabled();
    }


    /**
     * 首次打开时在后台线程加载assets中的默认规则，
     * 然后在主线程请求云端规则并更新本地规则
     */
    public static void refreshRulesAsync() {
        // The handler is bound to the main looper, so syncRules runs on the main thread whichever
        // thread calls this method.
        final Handler handler = new RefreshHandler(Browser.getApplication().getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared after the load, so the assets are read only once and later
                // calls go straight to the cloud sync.
                if (JumpAppPrefs.isFirstOpen()) {
                    AppJumpRuleManager.getInstance().loadDefaultRules();
                    JumpAppPrefs.setFirstOpen(false);
                }
                // Sent after the optional asset load, so the cloud sync always comes after the
                // default rules have been inserted.
                handler.sendEmptyMessage(0);
            }
        });
    }

    static class RefreshHandler extends Handler{

        RefreshHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 0 starts a sync; any other code is ignored.
            if (msg.what == 0){
                syncRules();
            }
        }
    }

    /**
     * On the first launch after an update, updateStoredRules calls resetRules; on other launches
     * it calls refreshRules.
     */
    private static void syncRules() {
        AppJumpRuleManager instance = AppJumpRuleManager.getInstance();
        instance.fetchCloudRules();
        instance.updateStoredRules();
    }

    /**
     * 确定应用跳转的操作；
     * 先查找本次缓存的跳过记录，再查找数据库中的允许记录，最后按URL规则查找：
     * 第一个命中的规则生效，"all"规则作为兜底；
     * 查找规则结束，如果无规则命中，默认是弹框提示
     */
    public static int resolveJumpOperation(final String packageName, final String url) {
        // A skip record with the same package and a domain match wins over everything else and
        // returns CANCEL without a database lookup.
        for (AppOpenRecord record : recentRecords) {
            //是同一个应用，同一个域名，并且是跳过
            if (TextUtils.equals(packageName, record.getPackageName()) && UrlMatchUtils.matchesDomain(url, record.getUrl())) {
                StatsReporter.onEvent("openapp_local");
                StatsReporter.onEvent("openapp_local_false");
                return AppJumpRule.OPERATION_CANCEL;
            }
        }
        // These allow records were persisted by recordVisit with recordAll true, and they are
        // matched by the same package-and-domain test.
        List<AppOpenRecord> records = AppJumpDatabase.getInstance().getOpenRecords(packageName);
        if (records != null && records.size() > 0) {
            for (AppOpenRecord record : records) {
                //是同一个应用，同一个域名，并且是允许
                if (TextUtils.equals(packageName, record.getPackageName()) && UrlMatchUtils.matchesDomain(url, record.getUrl())) {
                    StatsReporter.onEvent("openapp_local");
                    StatsReporter.onEvent("openapp_local_true");
                    return AppJumpRule.OPERATION_AGREE;
                }
            }
        }

        // The first rule that matches ends the loop. An "all" rule that does not match still sets
        // operation but the loop continues, so a later match overrides it. Example: rules ["all"
        // op 3, type 1 "example.com" op 2] with an example.com URL give 3, then 2.
        List<AppJumpRule> rules = AppJumpDatabase.getInstance().getRules(packageName);
        int operation = 0;
        if (rules != null && rules.size() > 0) {
            for (AppJumpRule rule : rules) {
                if (UrlMatchUtils.matchRule(url, rule.getRule(), rule.getUrl())) {
                    operation = rule.getOperation();
                    break;
                }
                if (TextUtils.equals(rule.getUrl(), AppJumpRule.URL_COMMON_RULE)) {
                    operation = rule.getOperation();
                }
            }
            // operation stays 0 when no rule matched and no "all" rule exists, and the method then
            // falls through to PROMPT without sending a stats event.
            if (operation > 0) {
                OpenAppOperation(operation);
                return operation;
            }
        }
        return AppJumpRule.OPERATION_PROMPT;
    }

    /**
     * Sends stats only for decisions made by rules; any value other than 1-3 sends nothing.
     */
    private static void OpenAppOperation(int operation) {
        switch (operation) {
            case AppJumpRule.OPERATION_PROMPT:
                StatsReporter.onEvent("openapp_web");
                StatsReporter.onEvent("openapp_web_toast");
                break;
            case AppJumpRule.OPERATION_AGREE:
                StatsReporter.onEvent("openapp_web");
                StatsReporter.onEvent("openapp_web_whitelist");
                break;
            case AppJumpRule.OPERATION_CANCEL:
                StatsReporter.onEvent("openapp_web");
                StatsReporter.onEvent("openapp_web_blacklist");
                break;
        }
    }

    /**
     * With recordAll true, an allow record is persisted. Otherwise a skip record is cached for
     * this process. A null result is ignored.
     */
    public static void recordVisit(final AppResolveResult result, final boolean recordAll) {
        if (result == null) {
            return;
        }
        AppOpenRecord record = new AppOpenRecord();
        record.setPackageName(result.packageName);
        record.setUrl(WebUrlUtils.normalizeUrl(result.url));
        record.setTime(System.currentTimeMillis());
        if (recordAll) {
            AppJumpDatabase.getInstance().insertOpenRecord(record);
        } else {
            cacheRecord(record);
        }
    }

    /**
     * Duplicates are not checked, so the same package and URL can be added more than once; a null
     * record is dropped.
     */
    private static void cacheRecord(AppOpenRecord record) {
        if (recentRecords == null) {
            return;
        }
        if (record == null) {
            return;
        }
        recentRecords.add(record);
    }


}
