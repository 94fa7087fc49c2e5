package com.veltetor.js.adblock;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad-block setting, the versions of the three rule files, and the named counts of blocked
 * requests that the browser shows as the blocked-ads badge.
 */
public class AdBlockManager2 {

    private static final Map<String, Integer> counts = new HashMap<>();
    private static volatile boolean handled;

    public static boolean isEnabled() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "adblock_enabled", true);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(Browser.getApplication(), "adblock_enabled", enabled);
    }

    public static boolean isLoaded() {
        return AdBlockManager.getInstance().isLoaded();
    }

    public static String getAbpVersion() {
        return PreferenceUtils.getString(Browser.getApplication(), "adblock_abp_version", "");
    }

    public static void setAbpVersion(String version) {
        PreferenceUtils.putString(Browser.getApplication(), "adblock_abp_version", version);
    }

    public static String getExVersion() {
        return PreferenceUtils.getString(Browser.getApplication(), "adblock_ex_version", "");
    }

    public static void setExVersion(String version) {
        PreferenceUtils.putString(Browser.getApplication(), "adblock_ex_version", version);
    }

    public static String getWhiteListVersion() {
        return PreferenceUtils.getString(Browser.getApplication(), "adblock_white_list_version", "");
    }

    public static void setWhiteListVersion(String version) {
        PreferenceUtils.putString(Browser.getApplication(), "adblock_white_list_version", version);
    }

    /** One more blocked request under the count named tag. */
    public static void addMatch(String tag) {
        synchronized (counts) {
            Integer count = counts.get(tag);
            counts.put(tag, count == null ? 1 : count + 1);
        }
    }

    public static int countMatches(String tag) {
        synchronized (counts) {
            Integer count = counts.get(tag);
            return count == null ? 0 : count;
        }
    }

    /** Starts the count named tag again; its badge may show again. */
    public static void endCount(String tag) {
        synchronized (counts) {
            counts.remove(tag);
        }
        handled = false;
    }

    /** Whether the current count has already been shown. */
    public static boolean isHandled() {
        return handled;
    }

    public static void markHandled() {
        handled = true;
    }
}
