/*
 * Fills the rule database from two sources: the bundled asset file read by loadDefaultRules, and
 * the cloud rule sets listed by fetchCloudRules and passed to CloudRuleManager.updateRule.
 * parseRules turns lines of text into AppJumpRule objects, then either inserts them or clears the
 * table. It also writes the disabled flag and, for cloud input, the rule version to JumpAppPrefs.
 * A lazily created singleton serves AppJumpHelper, which calls loadDefaultRules first and then
 * fetchCloudRules and updateStoredRules.
 */
package com.veltetor.js.appwhite;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.cloudrule.CloudRuleManager;
import com.veltetor.cloudrule.model.CloudRuleModel;
import com.veltetor.database.AppJumpDatabase;
import com.veltetor.js.model.AdrulesResult;
import com.veltetor.utils.ApiClient;
import com.lzy.okgo.model.Response;
import com.network.http.callback.JsonCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads application jump rules from the assets and the cloud into the database.
 */
public class AppJumpRuleManager {
    private Application application;
    private volatile static AppJumpRuleManager instance;

    private AppJumpRuleManager(Application application) {
        this.application = application;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AppJumpRuleManager getInstance() {
        if (instance == null) {
            synchronized (AppJumpRuleManager.class) {
                if (instance == null) {
                    instance = new AppJumpRuleManager(Browser.getApplication());
                }
            }
        }
        return instance;
    }

    public void fetchCloudRules() {
        // Without a network the method returns without retrying.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)) {
            return;
        }
        ApiClient.requestAdRules(new JsonCallback<AdrulesResult>() {
            @Override
            public void onSuccess(Response<AdrulesResult> response) {
                super.onSuccess(response);
                LogUtils.d(logTag, "onSuccess");
                AdrulesResult result = response.body();
                // The status must be exactly "SUCCESS"; any other response is ignored.
                if (result == null || !TextUtils.equals("SUCCESS", result.getStatus())) {
                    return;
                }
                ArrayList<CloudRuleModel> more = result.getMore();
                if (more == null || more.size() <= 0) {
                    return;
                }
                for (CloudRuleModel cloudRuleModel : more) {
                    LogUtils.e(logTag, "rules info: version:" + cloudRuleModel.version + " url:" + cloudRuleModel.url + " name:" + cloudRuleModel.name);
                    CloudRuleManager.updateRule(cloudRuleModel);
                }

            }

            @Override
            public void onError(Response<AdrulesResult> response) {
                super.onError(response);
                LogUtils.d(logTag, "onError");
            }
        });
    }

    private static String logTag = "AppWhiteHandler";

    public void loadDefaultRules() {
        Context context = Browser.getApplication();
        String defaultRules = "appjump/appwhiterules.txt";
        loadAssetRules(context, defaultRules);
    }

    /**
     * parseRules closes the stream through its reader; an IOException from opening or parsing is
     * only logged.
     */
    private void loadAssetRules(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(path);
            parseRules(inputStream, null);
        } catch (IOException e) {
            LogUtils.e(logTag, "" + e.getMessage());
        }
    }

    /**
     * Returns true for any non-null stream, even after a read error, and false only when the
     * stream is null.
     */
    public static boolean parseRules(InputStream inputStream, CloudRuleModel cloudRuleModel) throws IOException {
        if (inputStream == null) {
            return false;
        }
        BufferedReader br = null;
        boolean result = true;
        List<AppJumpRule> appJumpRuleList = new ArrayList<>();
        try {
            InputStreamReader reader = new InputStreamReader(inputStream);
            br = new BufferedReader(reader);
            String linestr = "";
            //规则格式 package,url,ruleType(1-7),operation(1-3)
            Pattern p1 = Pattern.compile("\\S+,\\S+,[1-7],[1-3]");
            while ((linestr = br.readLine()) != null) {
                LogUtils.i(logTag, "checkappblockdata:" + linestr);
                // Any rules already read are also dropped, because the else branch below clears
                // the table.
                if (TextUtils.equals(linestr, "####")) {
                    // the "####" marker ends the rules without storing them
                    result = false;
                    break;
                }
                AppJumpRule rule = parseRule(linestr, p1);
                if (rule != null) {
                    appJumpRuleList.add(rule);
                }
            }
        } catch (Throwable t) {
            LogUtils.d(logTag, "parseApp rule error ");
            StatsReporter.onEvent("deve_parse_jumpapp_error");
            t.printStackTrace();
        } finally {
            // An IOException from close leaves the method at this point, before the insert and the
            // preference updates.
            if (br != null) {
                br.close();
            }
        }
        if (result) {
            LogUtils.d(logTag, "appJumpRuleList size " + appJumpRuleList.size());
            AppJumpDatabase.getInstance().insertRules(appJumpRuleList);
        } else {
            AppJumpDatabase.getInstance().clearRules();
        }
        // Stores false after a normal read and true after a "####" line.
        JumpAppPrefs.setDisabled(!result);
        // Asset loads pass null, so only cloud input records a rule version.
        if (cloudRuleModel != null) {
            JumpAppPrefs.setRuleVersion(cloudRuleModel.version);
        }
        return true;
    }

    private static AppJumpRule parseRule(String linestr, Pattern p1) {
        if (TextUtils.isEmpty(linestr) || p1 == null) {
            return null;
        }
        // The line is trimmed before matching, so leading and trailing spaces do not end up inside
        // the package or the operation field.
        linestr = linestr.trim();
        Matcher m1 = p1.matcher(linestr);
        if (!m1.find()) {
            return null;
        }
        String[] ruleStr = linestr.split(",");
        AppJumpRule rule = new AppJumpRule(ruleStr[0], ruleStr[1], IntParser.toInteger(ruleStr[2]), IntParser.toInteger(ruleStr[3]));
        return rule;
    }

    /**
     * 更新本地数据库：第一次启动（更新后）与非第一次启动分别处理。
     */
    public void updateStoredRules() {
        // Only Browser.isFirstLaunchSinceUpdate decides which database update runs.
        if (Browser.isFirstLaunchSinceUpdate()) {
            AppJumpDatabase.getInstance().resetRules();
        } else {
            AppJumpDatabase.getInstance().refreshRules();
        }
    }

}
