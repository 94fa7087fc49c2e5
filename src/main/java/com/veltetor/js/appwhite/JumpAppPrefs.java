/*
 * Wraps three persisted settings for app jumps: the cloud rule version, the disabled flag written
 * by parseRules, and a first-open flag that makes refreshRulesAsync load the asset rules once.
 * Keys never written return defaults: enabled, first open, and a fixed built-in version string.
 */
package com.veltetor.js.appwhite;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

public class JumpAppPrefs {
    /**
     * Callers pass CloudRuleModel.version here despite the parameter name.
     */
    public static void setRuleVersion(String filename) {
        PreferenceUtils.putString(Browser.getApplication(), "jumpapp_version", filename);
    }

    public static String getRuleVersion() {
        // This default is returned until a cloud rule set has been parsed.
        return PreferenceUtils.getString(Browser.getApplication(), "jumpapp_version", "1526613814");
    }

    public static void setDisabled(boolean disable) {
        PreferenceUtils.putBoolean(Browser.getApplication(), "jumpapp_disabled", disable);
    }

    public static boolean isDisabled() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "jumpapp_disabled", false);
    }

    public static boolean isFirstOpen() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "jumpapp_is_first_open", true);
    }

    public static void setFirstOpen(boolean isFirstOpen) {
        PreferenceUtils.putBoolean(Browser.getApplication(), "jumpapp_is_first_open", isFirstOpen);
    }

}
