/*
 * Decides when to nudge the user to make this app the default browser, and opens the system
 * screens for that. On a launcher start, scheduleLaunchPrompt records the launch in preferences on
 * a background thread. It then uses findBrowserActivities, the monthly launch counter and the
 * tooltip timestamps to decide whether to send message 1 to the caller's Handler. The launch date,
 * launch counter, tooltip flag and tooltip date all live in preferences through PreferenceUtils,
 * so recordLaunch must run before isThirdLaunchThisMonth for the current start to be counted.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BrowserLaunchHelper {


    /**
     * Fires a VIEW intent for a web URL so the system offers a choice of handler; the extra lets
     * the receiving browser recognise this request. Any failure to start it, including having no
     * matching activity, is caught and shown as a toast instead of crashing.
     */
    public static void promptSetDefaultBrowser(Context context) {
        if (context == null) {
            return;
        }
        StatsReporter.reportEvent(new String[]{});
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("set_browser_congratulation", "set_browser_congratulation");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String url = "http://m.portal.example/?DEFAULT_BROWSER_URL";
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // Unless the brand equals one of the two compared strings, the intent is pinned to the
            // platform resolver activity, so a chooser appears instead of going straight to the
            // current default.
            if (!Build.BRAND.equalsIgnoreCase("") && !Build.BRAND.equalsIgnoreCase("honor")) {
                ComponentName cn = new ComponentName("android", "com.android.internal.app.ResolverActivity");
                intent.setComponent(cn);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "你的手机无法设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the package of the first entry from findBrowserActivities, or an empty string when
     * the list is empty or that entry is null; only the first element is ever examined.
     */
    public static String getDefaultBrowserPackage(Context context) {
        ArrayList<ResolveInfo> browserActivities = findBrowserActivities(context);
        Iterator iterator = browserActivities.iterator();
        if (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            if (info != null) {
                return info.activityInfo.packageName;
            }
            return "";
        }
        return "";
    }

    /**
     * Collects browsers that hold a preferred registration for http links. It queries every
     * activity that can view the probe URL. For each one it asks the package manager for that
     * package's preferred filters, and keeps the activity if a filter is browsable or default and
     * accepts http. A null context gives an empty list, and an exception leaves the list holding
     * whatever was added before it.
     */
    public static ArrayList findBrowserActivities(Context context) {
        ArrayList browsers = new ArrayList();
        if (context == null) {
            return browsers;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://m.portal.example/?DEFAULT_BROWSER_URL"));
        try {
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
            if (queryIntentActivities != null) {
                ArrayList preferredActivities = new ArrayList();
                ArrayList filters = new ArrayList();
                for (ResolveInfo info : queryIntentActivities) {
                    packageManager.getPreferredActivities(filters, preferredActivities, info.activityInfo.packageName);
                    Iterator<IntentFilter> it = filters.iterator();
                    while (it.hasNext()) {
                        IntentFilter filter = it.next();
                        if ((filter.hasCategory(Intent.CATEGORY_BROWSABLE) || filter.hasCategory(Intent.CATEGORY_DEFAULT)) && filter.hasDataScheme("http")) {
                            browsers.add(info);
                        }
                    }
                    boolean isAboveN = false;
                    if (Build.BRAND.equalsIgnoreCase("")) {
                        int sdk = android.os.Build.VERSION.SDK_INT;
                        if (sdk >= 24) {
                            isAboveN = true;
                        }
                    }
                    // This branch runs only when the brand equals one of the two compared strings.
                    // There, if no preferred filter was found and exactly one activity can open
                    // the URL, the activity the system resolves is taken as the default.
                    if ((isAboveN || Build.BRAND.equalsIgnoreCase("")) && !Build.BRAND.equalsIgnoreCase("honor") ||
                            Build.BRAND.equalsIgnoreCase("") ||
                            Build.BRAND.equalsIgnoreCase("honor")) {
                        ResolveInfo resolveActivity = packageManager.resolveActivity(intent, 0);
                        if (resolveActivity == null || resolveActivity.activityInfo == null) {
                            // Breaks out of the whole loop, so when the system resolves nothing
                            // the method returns what was collected so far.
                            break;
                        }
                        if (browsers.isEmpty() && queryIntentActivities.size() == 1) {
                            browsers.add(resolveActivity);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return browsers;
    }


    /**
     * True when findBrowserActivities returns no entry, that is, no browser with a preferred http
     * registration was found.
     */
    public static boolean noBrowserAvailable(Context context) {
        return !findBrowserActivities(context).iterator().hasNext();
    }

    /**
     * Compares this app's package with getDefaultBrowserPackage; an empty result never equals a
     * non-empty package name, so finding no default gives false.
     */
    public static boolean isDefaultBrowser(Context context) {
        return TextUtils.equals(AppInfo.getPackageName(context), getDefaultBrowserPackage(context));
    }

    /**
     * Calendar fields 1 and 2 are YEAR and MONTH, so both must match for the stored date to fall
     * in the current month. The result is true only while the counter is exactly 3. For example,
     * launches on the 2nd, 5th and 9th of one month give counts 1, 2 and 3, so the third launch
     * returns true and a fourth, at 4, does not.
     */
    public static boolean isThirdLaunchThisMonth() {
        Date dateFromSharedPreference = new Date(PreferenceUtils.getLong(Browser.getApplication(), "previous_launch_date", 0L));
        Date date = new Date();
        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(dateFromSharedPreference);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);
        boolean sameMonth = previousCalendar.get(1) == currentCalendar.get(1) && previousCalendar.get(2) == currentCalendar.get(2);
        int counterFromSharedPreference = PreferenceUtils.getInt(Browser.getApplication(), "launch_counter_per_month", 0);
        if (!sameMonth || counterFromSharedPreference != 3) {
            return false;
        }
        return true;
    }

    /**
     * Opens the system app-details screen for the given package and expects a result under
     * requestCode; any exception while starting it is only printed.
     */
    public static void openPackageSettings(Activity activity, String packageName, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the same screen for this app's own package, but only ActivityNotFoundException is
     * caught here, so other exceptions reach the caller.
     */
    public static void openOwnSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag stays true until clearTooltipShown runs; scheduleLaunchPrompt sets it on a third
     * launch and reads it to allow repeat prompts.
     */
    public static void setTooltipShown() {
        PreferenceUtils.putBoolean(Browser.getApplication(), "is_tooltip_shown_and_not_dismissed_by_user", true);
    }

    public static void clearTooltipShown() {
        PreferenceUtils.putBoolean(Browser.getApplication(), "is_tooltip_shown_and_not_dismissed_by_user", false);
    }

    public static boolean isTooltipShown() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "is_tooltip_shown_and_not_dismissed_by_user", false);
    }


    /**
     * The current time is stored as the new previous launch date before comparing, so the
     * comparison uses the old value read above. A missing date reads as 0, the epoch, so a first
     * launch starts the counter at 1. A launch in the same year and month as the last one adds 1,
     * and a launch in any other month restarts the count at 1.
     */
    public static void recordLaunch() {
        Date dateFromSharedPreference = new Date(PreferenceUtils.getLong(Browser.getApplication(), "previous_launch_date", 0L));
        Date date = new Date();
        PreferenceUtils.putLong(Browser.getApplication(), "previous_launch_date", date.getTime());

        Calendar previousCalendar = Calendar.getInstance();
        previousCalendar.setTime(dateFromSharedPreference);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);

        if (previousCalendar.get(1) == currentCalendar.get(1) && previousCalendar.get(2) == currentCalendar.get(2)) {
            int counterFromSharedPreference = PreferenceUtils.getInt(Browser.getApplication(), "launch_counter_per_month", 0);

            PreferenceUtils.putInt(Browser.getApplication(), "launch_counter_per_month", counterFromSharedPreference + 1);
        } else {
            PreferenceUtils.putInt(Browser.getApplication(), "launch_counter_per_month", 1);
        }
    }

    /**
     * Only launcher starts (launch type 1) count, and the work runs off the calling thread. The
     * launch is recorded first. Flavors matched by BrowserFlavor, or an app that is already the
     * default, stop there. Otherwise message 1 goes to the handler on the third launch this month,
     * or when the tooltip flag is set and it was last shown more than 7 days ago; handling the
     * message is up to the caller.
     */
    public static void scheduleLaunchPrompt(Intent intent, final Handler handler) {
        if (handler == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        if (LaunchIntentUtils.getLaunchType(intent) != 1)
            return;

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BrowserLaunchHelper.recordLaunch();
                if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor()) {
                    return;
                }
                if (BrowserLaunchHelper.isDefaultBrowser(Browser.getApplication().getApplicationContext())) {
                    return;
                }
                if (BrowserLaunchHelper.isThirdLaunchThisMonth() || (BrowserLaunchHelper.isTooltipShown() && BrowserLaunchHelper.isTooltipExpired())) {
                    // Only the third-launch case sets the tooltip flag; the expiry case leaves it
                    // as it was.
                    if (BrowserLaunchHelper.isThirdLaunchThisMonth()) {
                        BrowserLaunchHelper.setTooltipShown();
                    }
                    if (!BrowserFlavor.isOemBrowser() && !BrowserFlavor.isUnnamedFlavor() && handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * Writes the timestamp that isTooltipExpired reads; nothing in this class calls it, so the
     * caller must record each showing.
     */
    public static void recordTooltipShowDate() {
        PreferenceUtils.putLong(Browser.getApplication(), "tooltip_last_show_date", new Date().getTime());
    }

    /**
     * Integer division truncates to whole days before the comparison: 7 days 23 hours gives 7 and
     * is not expired, while 8 days gives 8 and is. With no stored date the default of 0 makes the
     * gap huge, so it counts as expired.
     */
    public static boolean isTooltipExpired() {
        long lastShowedDate = PreferenceUtils.getLong(Browser.getApplication(), "tooltip_last_show_date", 0L);
        long currentTime = new Date().getTime();
        if (((currentTime - lastShowedDate) / 1000 / 60 / 60 / 24) > 7L) {
            return true;
        } else {
            return false;
        }
    }




}
