/*
 * Keeps downloadable rule files in step with a server: the lists loaded by AdBlockManager,
 * jump-app rules, the white-site list and the night mode script. init loads the local white-site
 * list on a background thread, then posts message 10 to a main-looper handler, which requests the
 * rule list. Each entry whose version and md5 both differ from the local copy is queued on a
 * single-thread executor. That task downloads the file, checks its md5 when one is given, writes
 * it to app-private storage, records the version and tells the owning manager to reload.
 */
package com.veltetor.cloudrule;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.cloudrule.model.CloudRuleModel;
import com.veltetor.cloudrule.model.CloudRuleResultModel;
import com.veltetor.js.adblock.AdBlockManager;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.js.appwhite.AppJumpRuleManager;
import com.veltetor.js.appwhite.JumpAppPrefs;
import com.veltetor.utils.ApiClient;
import com.lzy.okgo.model.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudRuleManager {
    /**
     * Bound to the main looper, so fetchCloudRules runs on the main thread; message 10 is the only
     * one it acts on.
     */
    private static CloudRuleHandler handler = new CloudRuleHandler(Looper.getMainLooper());
    /**
     * One worker thread, so rule downloads run one at a time in submission order and never write
     * files concurrently.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Order matters: on first launch the bundled list is copied before it is loaded, and the
     * server fetch is posted only after the local list is in memory.
     */
    public static void init() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (Browser.isFirstLaunch()) {
                    CloudRuleManager.copyWhiteSitesAsset();
                }
                WhiteSitesManager.loadWhiteSites();
                CloudRuleManager.handler.sendEmptyMessage(10);
            }
        });
    }

    private static void copyWhiteSitesAsset() {
        Application app = Browser.getApplication();
        if (app != null) {
            copyAsset(app, "data/white_sites");
        }
    }

    /**
     * The target file name drops everything up to the first slash, so "data/white_sites" becomes
     * "white_sites"; a path with no slash gives indexOf -1, which keeps the whole path. No model
     * is passed, so no version is saved and the default stays until a server copy is installed.
     * Failures such as a missing asset are only logged.
     */
    public static void copyAsset(Context context, String assetPath) {
        if (context != null && !TextUtils.isEmpty(assetPath)) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream stream = assetManager.open(assetPath);
                writeRuleFile(assetPath.substring(assetPath.indexOf("/") + 1), stream, null);
            } catch (Exception e) {
                LogUtils.e("CloudRuleManager", e);
            }
        }
    }

    /**
     * Does nothing when the network is unavailable. Only a body with stat 1 is used; null entries
     * are skipped, and every other entry goes through updateRule's checks.
     */
    private static void fetchCloudRules() {
        if (NetworkUtils2.isAvailable(Browser.getApplication(), false)) {
            ApiClient.requestWhiteDomainRule(new JsonCallback<CloudRuleResultModel>() {
                @Override
                public void onSuccess(Response<CloudRuleResultModel> response) {
                    super.onSuccess(response);
                    if (response != null) {
                        CloudRuleResultModel model = response.body();
                        if (model != null && model.stat == 1) {
                            ArrayList<CloudRuleModel> tempData = model.data;
                            if (!CollectionUtils.isEmpty(tempData)) {
                                for (CloudRuleModel data : tempData) {
                                    if (data != null) {
                                        CloudRuleManager.updateRule(data);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Both checks must pass: a rule is queued only when its version differs from the stored one
     * and its md5 differs from the local one. A null or unnamed model fails the first check.
     */
    public static void updateRule(CloudRuleModel data) {
        if (executor != null && isVersionChanged(data) && isMd5Changed(data)) {
            executor.submit(new RuleDownloadTask(data));
        }
    }

    /**
     * Unknown names compare against "", so any non-empty server version counts as changed. Night
     * mode and white sites read "0" when nothing is saved, so a server version "0" for them counts
     * as already installed.
     */
    private static boolean isVersionChanged(CloudRuleModel data) {
        if (data == null || TextUtils.isEmpty(data.name)) {
            return false;
        }
        String name = data.name;
        String newVersion = data.version;
        String localVersion = "";
        if (TextUtils.equals(name, "abp_rule")) {
            localVersion = AdBlockManager2.getAbpVersion();
        } else if (TextUtils.equals(name, "ex_rule")) {
            localVersion = AdBlockManager2.getExVersion();
        } else if (TextUtils.equals(name, "white_list")) {
            localVersion = AdBlockManager2.getWhiteListVersion();
        } else if (TextUtils.equals(name, "newjumpapp_list")) {
            localVersion = JumpAppPrefs.getRuleVersion();
        } else if (TextUtils.equals(name, "white_domain")) {
            localVersion = WhiteSitesManager.getSavedVersion();
        } else if (TextUtils.equals(name, "night_mode")) {
            localVersion = NightModeManager.getSavedScriptVersion();
        }
        return !TextUtils.equals(newVersion, localVersion);
    }

    // Only the night mode script is compared against its bundled asset.
    private static boolean isMd5Changed(CloudRuleModel data) {
        if (data == null || TextUtils.isEmpty(data.name)) {
            return false;
        }
        String name = data.name;
        String newMd5 = data.md5;
        // With no server md5 nothing can be compared, so the rule counts as changed.
        if (TextUtils.isEmpty(data.md5)) {
            return true;
        }
        // For every name other than night_mode localMd5 stays "", so any non-empty server md5
        // counts as changed. For night_mode, a server md5 equal to the bundled script's md5
        // returns false and nothing is downloaded. If opening the asset fails, localMd5 stays ""
        // and the rule counts as changed.
        String localMd5 = "";
        AssetManager am = Browser.getApplication().getAssets();
        if (am == null) {
            return true;
        }
        try {
            if (TextUtils.equals(name, "night_mode")) {
                localMd5 = Md5Utils.getMd5(am.open("js/android-read-night.js"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return !TextUtils.equals(newMd5, localMd5);
    }

    private static void downloadRule(CloudRuleModel data) {
        if (data != null) {
            InputStream is = null;
            try {
                is = openUrl(data.url);
                // Checking the md5 needs the whole body, so it is buffered in memory, hashed, then
                // replayed from a new stream; on a mismatch nothing is written. With an empty
                // server md5 the network stream is used unchecked. With a null stream (no URL or a
                // non-200 reply), installRule does nothing.
                if (is != null && !TextUtils.isEmpty(data.md5)) {
                    byte[] content = readFully(is);
                    String downloadedMd5 = Md5Utils.getMd5(new ByteArrayInputStream(content));
                    if (!data.md5.equalsIgnoreCase(downloadedMd5)) {
                        LogUtils.i("CloudRuleManager", "md5 mismatch for rule: " + data.name);
                        return;
                    }
                    is = new ByteArrayInputStream(content);
                }
                // Jump-app rules go to AppJumpRuleManager instead of being written here.
                // saveRuleVersion has no branch for this name, so this class stores no version for
                // it.
                if (TextUtils.equals(data.name, "newjumpapp_list")) {
                    AppJumpRuleManager.parseRules(is, data);
                    return;
                }
                installRule(is, data);
                // Runs after installRule, so the version saved while writing is already the new
                // one and the new script file is kept while older ones are removed.
                deleteOldNightModeFiles(data);
            } catch (Exception e) {
                LogUtils.e("CloudRuleManager", e);
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks; the input is closed even if a read throws.
     */
    private static byte[] readFully(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            stream.close();
        }
        return out.toByteArray();
    }

    /**
     * The file name comes from the rule name; an unknown name gives null, so writeRuleFile skips
     * the write and applyRule matches nothing.
     */
    private static void installRule(InputStream stream, CloudRuleModel data) throws IOException {
        if (data != null && stream != null) {
            String fileName = fileNameFor(data);
            writeRuleFile(fileName, stream, data);
            applyRule(fileName);
        }
    }

    /**
     * Picks the reloader by file name; names not listed here, such as "appwhiterules.txt", are
     * written without a reload.
     */
    private static void applyRule(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            if (NightModeManager.isNightModeFileName(fileName)) {
                NightModeManager.loadFromFile(fileName);
            } else if (TextUtils.equals(fileName, "white_sites")) {
                WhiteSitesManager.loadWhiteSites();
            } else {
                AdBlockManager ruleManager = AdBlockManager.getInstance();
                if (TextUtils.equals(fileName, "libadblockrules.txt")) {
                    ruleManager.loadAbpRules();
                } else if (TextUtils.equals(fileName, "libadblockextrules.txt")) {
                    ruleManager.loadExRules();
                } else if (TextUtils.equals(fileName, "libadwhitedomainrules.txt")) {
                    ruleManager.loadWhiteDomainRules();
                }
            }
        }
    }

    // Copies the stream line by line into a private app file and records the rule version.
    private static void writeRuleFile(String fileName, InputStream stream, CloudRuleModel data) throws IOException {
        Context app = Browser.getApplication();
        if (app != null && !TextUtils.isEmpty(fileName) && stream != null) {
            BufferedWriter writer = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(stream));
                // Mode 0 is private and truncating, so an earlier copy of the file is replaced.
                FileOutputStream out = app.openFileOutput(fileName, 0);
                writer = new BufferedWriter(new OutputStreamWriter(out));
                String line;
                // readLine strips line endings, so each line is rewritten with the platform
                // separator, including one after the last line.
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            }
            // The version is recorded only after the file is written and closed. If copying
            // throws, this step is skipped, the old version remains and the next fetch retries.
            if (data != null) {
                saveRuleVersion(data);
            }
        }
    }

    private static void saveRuleVersion(CloudRuleModel data) {
        if (data != null) {
            // Unmatched names, including newjumpapp_list, record nothing.
            if (TextUtils.equals(data.name, "abp_rule")) {
                AdBlockManager2.setAbpVersion(data.version);
            } else if (TextUtils.equals(data.name, "ex_rule")) {
                AdBlockManager2.setExVersion(data.version);
            } else if (TextUtils.equals(data.name, "white_list")) {
                AdBlockManager2.setWhiteListVersion(data.version);
            } else if (TextUtils.equals(data.name, "white_domain")) {
                WhiteSitesManager.saveVersion(data.version);
            } else if (TextUtils.equals(data.name, "night_mode")) {
                NightModeManager.saveScriptVersion(data.version);
            }
        }
    }

    public static String fileNameFor(CloudRuleModel data) {
        if (data == null) {
            return null;
        }
        String name = data.name;
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (TextUtils.equals(name, "abp_rule")) {
            return "libadblockrules.txt";
        }
        if (TextUtils.equals(name, "ex_rule")) {
            return "libadblockextrules.txt";
        }
        if (TextUtils.equals(name, "white_list")) {
            return "libadwhitedomainrules.txt";
        }
        if (TextUtils.equals(name, "newjumpapp_list")) {
            return "appwhiterules.txt";
        }
        if (TextUtils.equals(name, "white_domain")) {
            return "white_sites";
        }
        // The night mode file name embeds the version, so version "4" gives
        // "android-read-night_4.js" and each version is a separate file.
        if (TextUtils.equals(name, "night_mode")) {
            return NightModeManager.buildFileName(data.version);
        }
        return null;
    }

    private static void deleteOldNightModeFiles(CloudRuleModel data) {
        if (data == null) {
            return;
        }
        File filesDir = Browser.getApplication().getFilesDir();
        if (filesDir != null && filesDir.isDirectory()) {
            File[] files = filesDir.listFiles();
            if (CollectionUtils.isEmpty(files)) {
                return;
            }
            try {
                for (File file : files) {
                    if (file != null) {
                        String name = file.getName();
                        // Acts only for night_mode models. A file is removed when it looks like a
                        // night mode script but is not the file for the saved version: with "4"
                        // saved, "android-read-night_3.js" goes and "android-read-night_4.js"
                        // stays. A failed delete is ignored.
                        if (!TextUtils.isEmpty(name) && TextUtils.equals(data.name, "night_mode")
                                && NightModeManager.isOutdatedFile(name)) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses 5 s connect and read timeouts. Any status other than 200 yields null instead of a
     * stream, and connection errors propagate to downloadRule, which logs them.
     */
    private static InputStream openUrl(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection.getResponseCode() == 200 ? connection.getInputStream() : null;
    }

    /**
     * Wraps one model so that downloadRule runs on the executor thread rather than on the main
     * thread that received the response.
     */
    public static class RuleDownloadTask implements Runnable {
        private CloudRuleModel data;

        public RuleDownloadTask(CloudRuleModel data) {
            this.data = data;
        }

        @Override
        public void run() {
            CloudRuleManager.downloadRule(this.data);
        }
    }

    public static class CloudRuleHandler extends Handler {
        public CloudRuleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10 is sent by init once the local white sites are loaded.
            if (msg.what == 10) {
                CloudRuleManager.fetchCloudRules();
            }
        }
    }
}
