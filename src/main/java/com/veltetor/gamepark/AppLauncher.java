/*
 * Starts activities from the application context. One path opens a URL with a title in
 * BridgeWebViewActivity; the other launches another app, either by an explicit package and
 * activity or by the package's launcher intent. Both add FLAG_ACTIVITY_NEW_TASK because the start
 * comes from a non-Activity context, and start failures are caught and printed rather than thrown.
 */
package com.veltetor.gamepark;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.veltetor.Browser;

public class AppLauncher {

    /**
     * Passes an empty title and returns whatever the titled variant reports.
     */
    public static boolean openH5Page(String url) {
        return openH5PageWithTitle("", url);
    }

    public static boolean openH5PageWithTitle(String title, String url) {
        // A null or empty URL returns false without starting anything; true means only that
        // startActivity did not throw.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Intent intent = new Intent();
        intent.setClass(Browser.getApplication(), BridgeWebViewActivity.class);
        intent.putExtra("open_h5_url", url);
        intent.putExtra("h5live_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Browser.getApplication().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void launchApp(String packageName, String activityName) {
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        // With an activity name, the intent targets that component directly. Otherwise the package
        // manager's launch intent is used, which is null for a package with no launcher entry, so
        // nothing starts.
        Intent intent = null;
        if(!TextUtils.isEmpty(activityName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(packageName, activityName);
            intent.setComponent(componentName);
        }else {
            PackageManager pm = Browser.getApplication().getPackageManager();
            if (pm != null) {
                intent = pm.getLaunchIntentForPackage(packageName);
            }
        }
        if (intent != null) {
            try {
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                Browser.getApplication().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
