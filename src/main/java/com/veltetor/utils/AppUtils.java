/*
 * Collects static helpers used across the browser: ending the app, shortening counts, formatting
 * file sizes, checking share-target apps, recording how the app last exited, and building the
 * analytics config. The exit status lives in the default shared preferences under
 * "app_exit_status", where 1 reads as a normal exit. setExitStatus writes that value and
 * isNormalExit reads it back, treating an unset value as normal. Most helpers reach the
 * application through Browser.getApplication() instead of taking a context.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.CrashRecoveryManager;
import com.veltetor.R;
import com.veltetor.base.statistics.StatsConfig;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.util.StringUtil;
import com.veltetor.widget.CustomToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.we.ui.StandardTranslucentActivity;

import java.util.HashSet;
import java.util.List;

public class AppUtils {
    /**
     * A null activity makes this call do nothing.
     */
    public static void exit(Activity pActivity) {
        finishAndKillProcess(pActivity);
    }

    /**
     * Turns off foreground notifications and finishes the activity before any kill, so the finish
     * is already requested when the process goes. BrowserFlavor.isOemBrowser() compares two equal
     * literals and so returns true, which sends every non-null call down the delayed-kill branch.
     */
    private static void finishAndKillProcess(Activity activity) {
        if (activity != null) {
            AppForegroundTracker.getInstance().setNotificationsEnabled(false);
            activity.finish();
            // These flavors always end the process shortly after finishing the activity
            if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor()) {
                // The Handler binds to the calling thread's looper, so this must run on a thread
                // that has one, such as the main thread. The 500 ms delay gives the finish request
                // time to be handled before the kill.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                }, 500);
            } else if (PreferenceUtils.getBoolean(Browser.getApplication(), "kill_my_process_flag", false)) {
                // The saved crash-recovery state is cleared and the one-shot flag reset to false
                // before the immediate kill, so a later exit does not find the flag still set.
                CrashRecoveryManager.peekInstance().clearSavedState();
                PreferenceUtils.putBoolean(Browser.getApplication(), "kill_my_process_flag", false);
                Process.killProcess(Process.myPid());
            }
        }
    }

    // Shortens a numeric count string depending on its number of digits
    public static CharSequence formatCount(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        CharSequence string;
        // The parse branches throw NumberFormatException for text that is not all digits.
        int length = text.length();
        if (length == 5) {
            string = String.format("", new Object[]{Float.valueOf(Float.parseFloat(text) / 10000.0f)}) + "";
        } else if (4 < length && length < 9) {
            string = (Integer.parseInt(text) / 10000) + "";
        } else if (length == 9) {
            string = text.charAt(0) + "." + text.charAt(1) + "";
        } else if (10 <= length) {
            string = text.substring(0, length - 8) + "";
        } else {
            // One to four digits come back unchanged.
            string = text + "";
        }
        return string;
    }

    /**
     * A parsed size of zero or below yields the "unknown size" string instead of a formatted size.
     */
    public static String formatFileSize(String sizeString) {
        long size = IntParser.parseLong(sizeString);
        if (size > 0) {
            return StringUtil.formatFileSize(Browser.getApplication(), size);
        }
        return Browser.getApplication().getString(R.string.download_file_size_unknown);
    }

    /**
     * Maps each share target that needs a client app to a fixed package name and looks that
     * package up. Targets with no mapping count as installed. When the package is missing, it
     * shows a toast before returning false.
     */
    public static boolean isShareAppInstalled(SHARE_MEDIA type) {
        String str = "";
        if (SHARE_MEDIA.WEIXIN == type || SHARE_MEDIA.WEIXIN_CIRCLE == type) {
            str = "com.tencent.mm";
        } else if (SHARE_MEDIA.QQ == type || SHARE_MEDIA.QZONE == type) {
            str = "com.tencent.mobileqq";
        } else if (SHARE_MEDIA.SINA == type) {
            str = "com.sina.weibo";
        } else {
            return true;
        }
        if (ActivityUtils.getPackageInfo(Browser.getApplication(), str) == null) {
            CustomToast.showShortResource(Browser.getApplication(), R.string.share_uninstall_app);
            return false;
        }
        return true;
    }

    public static boolean isNormalExit() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
        if (pref == null) {
            return true;
        }
        return pref.getInt("app_exit_status", 1) == 1;
    }

    public static void setExitStatus(int status) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
        if (pref == null) {
            return;
        }
        pref.edit().putInt("app_exit_status", status).commit();
    }

    /**
     * Treats the last entry in the tracker's started-activity list as the top activity. A null or
     * empty list returns false.
     */
    public static boolean isBrowserActivityTop() {
        List<Activity> activities = AppForegroundTracker.getInstance().getStartedActivities();
        if (activities == null || activities.size() <= 0) {
            return false;
        }
        return activities.get(activities.size() - 1) instanceof BrowserActivity;
    }

    /**
     * Example: buildTag("t", "a.b", "3") returns "t;package=a.b&version=3".
     */
    public static String buildTag(String tag, String packageName, String versionCode) {
        return tag + ";package=" + packageName + "&version=" + versionCode;
    }

    public static String getFileProviderAuthority() {
        return ResourceUtils.getString(Browser.getApplication(), R.string.provider_file_authorities);
    }

    /**
     * Privacy counts as accepted only when no user agreement is still needed. Debug and log output
     * are off, and StandardTranslucentActivity goes into the ignored-activity set.
     */
    public static StatsConfig createConfig() {
        StatsConfig config = new StatsConfig();
        config.privacyAccepted = !UserAgreementDialog.isUserAgreementNeeded();
        config.debugEnabled = false;
        config.logEnabled = false;
        config.appKey = "";
        config.channel = "";
        config.ignoredActivities = new HashSet();
        config.ignoredActivities.add(StandardTranslucentActivity.class);
        return config;
    }

    /**
     * Types 1, 2 and 4 call reportEvents, and type 5 reports its own event. Every other value,
     * including 3, reports the started-by-other-app event.
     */
    public static void handleWakeupIntent(Intent intent) {
        switch (LaunchIntentUtils.getLaunchType(intent)) {
            case 1:
                StatsReporter.reportEvents(new String[0]);
                return;
            case 2:
                StatsReporter.reportEvents(new String[0]);
                return;
            case 4:
                StatsReporter.reportEvents(new String[0]);
                return;
            case 5:
                StatsReporter.reportEvent("browserwakeup_bdkjapp");
                return;
            default:
                StatsReporter.reportEvent("event_started_by_other_app");
                return;
        }
    }

    public static String getOemTag() {
        return "browser.oem";
    }
}
