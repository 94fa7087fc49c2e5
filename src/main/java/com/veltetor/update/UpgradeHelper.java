package com.veltetor.update;

import android.app.Activity;
import android.content.Context;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.widget.CustomToast;
import com.upgrade2345.upgradecore.UpgradeSdk;

import java.lang.ref.WeakReference;

/**
 * The app's self-upgrade through the upgrade SDK: a quiet check at start, a check the user asks
 * for (which says when the app is up to date), and the settings page's check for its banner.
 */
public class UpgradeHelper {

    /**
     * Told the result of a check; forced is true when the user asked for it.
     */
    public interface UpgradeCallback {
        void onUpgradeChecked(Context context, boolean hasUpdate, boolean forced);
    }

    private static final UpgradeCallback upgradeCallback = new UpgradeCallback() {
        @Override
        public void onUpgradeChecked(Context context, boolean hasUpdate, boolean forced) {
            if (!hasUpdate && forced) {
                CustomToast.showShortResource(Browser.getApplication(), R.string.app_update_latest_version);
            }
        }
    };

    public static void initUpgradeSdk() {
        UpgradeSdk.init(Browser.getApplication(),
                Browser.getApplication().getString(R.string.app_update_key),
                AppInfo.getChannel(Browser.getApplication()));
    }

    public static UpgradeCallback getUpgradeCallback() {
        return upgradeCallback;
    }

    public static void checkUpdate(Activity activity, UpgradeCallback callback) {
        check(activity, callback, false);
    }

    public static void checkUpdateForced(Context context, UpgradeCallback callback) {
        check(context, callback, true);
    }

    public static void checkOnly(Activity activity, UpgradeCheckCallback callback) {
        check(activity, callback, false);
    }

    private static void check(final Context context, final UpgradeCallback callback, final boolean forced) {
        UpgradeSdk.checkUpdate(context, new UpgradeSdk.CheckListener() {
            @Override
            public void onChecked(boolean hasUpdate) {
                if (callback != null) {
                    callback.onUpgradeChecked(context, hasUpdate, forced);
                }
            }
        });
    }

    /**
     * Shows the settings page's update banner when a newer version exists.
     */
    public static class UpgradeCheckCallback implements UpgradeCallback {
        private final WeakReference<SettingsActivity> activityRef;

        public UpgradeCheckCallback(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpgradeChecked(Context context, boolean hasUpdate, boolean forced) {
            SettingsActivity activity = activityRef.get();
            if (hasUpdate && activity != null && !activity.isFinishing()) {
                activity.showUpdateBanner();
            }
        }
    }
}
