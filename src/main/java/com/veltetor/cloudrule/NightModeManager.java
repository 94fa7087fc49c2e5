/*
 * Supplies the night mode script text and caches it in memory. getScript tries the cache first,
 * then the downloaded file for the saved version, then the bundled asset. CloudRuleManager calls
 * loadFromFile after installing a new version and uses the naming helpers to build and prune
 * versioned files.
 */
package com.veltetor.cloudrule;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.PreferenceUtils;

import java.io.File;

public class NightModeManager {
    /**
     * volatile, so a script set on the download thread is seen by readers on other threads.
     */
    private static volatile String cachedScript;

    public static void loadFromFile(String fileName) {
        readScriptFile(fileName);
    }

    public static String getScript() {
        if (!TextUtils.isEmpty(cachedScript)) {
            return cachedScript;
        }
        String fileName = buildFileName(getSavedScriptVersion());
        if (!TextUtils.isEmpty(fileName)) {
            readScriptFile(fileName);
        }
        if (!TextUtils.isEmpty(cachedScript)) {
            return cachedScript;
        }
        // The bundled fallback is cached too, so later calls return it until loadFromFile replaces
        // it.
        setCachedScript(FileUtils2.readText(Browser.getApplication(), "js/android-read-night.js"));
        return cachedScript;
    }

    private static void readScriptFile(String fileName) {
        File file = new File(Browser.getApplication().getFilesDir() + File.separator + fileName);
        // A missing file leaves the cache unchanged rather than clearing it.
        if (file != null && file.exists() && file.isFile()) {
            setCachedScript(FileUtils2.readText(file));
        }
    }

    private static synchronized void setCachedScript(String script) {
        cachedScript = script;
    }

    public static String buildFileName(String version) {
        return "android-read-night" + '_' + version + ".js";
    }

    public static boolean isNightModeFileName(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.startsWith("android-read-night") && fileName.endsWith(".js");
    }

    public static void saveScriptVersion(String version) {
        PreferenceUtils.putString(Browser.getApplication(), "night_mode_js_ver", version);
    }

    public static String getSavedScriptVersion() {
        return PreferenceUtils.getString(Browser.getApplication(), "night_mode_js_ver", "0");
    }

    /**
     * True for any night mode script name other than the saved version's; with the default "0",
     * only "android-read-night_0.js" is kept.
     */
    public static boolean isOutdatedFile(String fileName) {
        return isNightModeFileName(fileName) && !TextUtils.equals(fileName, buildFileName(getSavedScriptVersion()));
    }
}
