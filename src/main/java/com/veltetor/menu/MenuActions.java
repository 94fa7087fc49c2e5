/*
 * Static helpers that run browser menu entries. Each one toggles a mode in WebConfig, opens a
 * screen through an Intent, or reaches a home-page object looked up by string key in
 * ServiceRegistry, and most then send a daily stats submission with an empty array. The wipe-data
 * flow is the one with shared state. The dialog's confirm listener reads the four wipe flags from
 * WebConfig, dismisses the dialog and hands the flag map to WipeRecordsTask. That task clears the
 * data in the background and shows a toast on completion if the starting Activity is still alive.
 */
package com.veltetor.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.homepages.HomePageView;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.setting.PrivacyCleaner;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.utils.AppUtils;
import com.veltetor.webframe.WebConfig;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.DialogWipeDataView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器菜单操作集合（纯静态方法）
 */
public class MenuActions {

    /**
     * 把开关状态传给首页 UI 管理器
     */
    public static void applyNoImageMode(boolean isNoImage) {
        // The lookup by string key may return null when no home UI manager is registered, so the
        // call below is guarded and the method then only reports stats.
        HomePageView view = ServiceRegistry.getInstance()
                .getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (view != null) {
            // The flag is passed to setNightMode on the home view; nothing here writes WebConfig,
            // so the stored no-image setting is left as it is.
            view.setNightMode(isNoImage);
        }
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 切换无图模式（开/关）
     */
    public static void toggleNoImageMode() {
        // Only the on-to-off direction changes state here: when smart no-image is on, it is
        // closed, the news SDK is told with value 1 and a toast is shown. When it is off, no
        // setting changes and the home view's search bar is shown instead.
        if (WebConfig.isSmartNoPic()) {
            WebConfig.closeSmartNoPic();
            SdkNewsHelper.notifyImageModeChanged(1);
            CustomToast.showShortText(Browser.getApplication(), Browser.getApplication().getString(R.string.close_no_image_text_toast));
        } else {
            HomePageView view = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_HomeUiManager", HomePageView.class);
            if (view != null) {
                view.showSearchBar();
            }
        }
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 切换无痕模式（开/关）
     */
    public static void toggleNoTraceMode() {
        // switchNonTraceMode flips the mode and returns the new state, which picks the open or
        // close toast text.
        boolean isIncognito = WebConfig.getInstance().switchNonTraceMode();
        CustomToast.makeToast(ResourceUtils.getString(
                Browser.getApplication(),
                isIncognito ? R.string.no_trace_browse_open : R.string.no_trace_browse_close
        ), Toast.LENGTH_SHORT).show();
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 打开历史记录和收藏
     */
    public static void openHistoryAndFavorites(Activity activity) {
        Intent openHisIntent = new Intent();
        openHisIntent.setClass(activity, HistoryAndFavoriteActivity.class);
        // Request code 1 lets the calling Activity tell this result apart in onActivityResult, for
        // example from the settings screen's 1022.
        activity.startActivityForResult(openHisIntent, 1);
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 打开下载中心
     */
    public static void openDownloads(Activity activity) {
        StatsReporter.submitStatIntervalDaily(new String[]{});
        Intent downloadIntent = new Intent(activity, DownLoadPagerActivity.class);
        // The extra "nf_download_status" with value 1 is handed to DownLoadPagerActivity along
        // with the Intent.
        downloadIntent.putExtra("nf_download_status", 1);
        activity.startActivity(downloadIntent);
    }

    /**
     * 显示清除浏览数据对话框
     */
    public static void showWipeDataDialog(final Activity activity) {
        // Returns before any dialog is built when the Activity is not valid, so no window is
        // attached to an Activity that fails the check.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        DialogWipeDataView dialogWipeDataView = new DialogWipeDataView(activity);
        dialogWipeDataView.setConfirmButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four wipe choices are captured at click time; the keys are the names
                // PrivacyCleaner.clearPrivateData receives.
                Map<String, Boolean> cleanInfo = new HashMap<>();
                cleanInfo.put("WIPECookies", WebConfig.getInstance().isWipeCookies());
                cleanInfo.put("WIPEWebViewCache", WebConfig.getInstance().isWipeWebViewCache());
                cleanInfo.put("WipeHistory", WebConfig.getInstance().isWipeHistory());
                cleanInfo.put("WipeSearch", WebConfig.getInstance().isWipeSearch());
                // 清除数据
                MenuActions.WipeRecordsTask wipeRecordTask = new MenuActions.WipeRecordsTask(activity);
                // The dialog is dismissed before the task starts, so the user cannot confirm twice
                // from the same dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                wipeRecordTask.execute(cleanInfo);
                // onDataWiped runs right after execute, while the background clear may still be
                // running, so it does not wait for the wipe to finish.
                WebConfig.getInstance().onDataWiped();
            }
        });
        dialogWipeDataView.setCancelButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(dialogWipeDataView);
        dialog.setCancelable(true);
        // Outside touches do not close the dialog; the back key and the cancel button do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Back is consumed here and dismisses the dialog; returning false for every
                    // other key leaves default handling in place.
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        return true;
                }
                return false;
            }
        });
        dialog.show();
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 打开设置页面
     */
    public static void openSettings(Activity activity) {
        Intent settintIntent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(settintIntent, 1022);
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * Calls AppUtils.exit with the Activity and then reports stats.
     */
    public static void openExtraPage(Activity activity) {
        AppUtils.exit(activity);
        StatsReporter.submitStatIntervalDaily(new String[]{});
    }

    /**
     * 刷新首页
     */
    public static void refreshHomepage() {
        // The key "BrowserActivity_Homepage" differs from the UI manager key used above; a missing
        // registration makes this method a no-op.
        HomePageListener homePage = ServiceRegistry.getInstance()
                .getService("BrowserActivity_Homepage", HomePageListener.class);
        if (homePage != null) {
            homePage.onRefresh();
        }
    }

    /**
     * 清除浏览记录 AsyncTask
     */
    public static class WipeRecordsTask extends AsyncTask<Map<String, Boolean>, Void, String> {

        /**
         * A weak reference, so a pending task does not keep the Activity from being collected
         * after it is closed.
         */
        private WeakReference<Activity> activityRef;

        WipeRecordsTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Map<String, Boolean>... params) {
            // Only the first map is used; a null or empty varargs call skips clearing but still
            // reaches onPostExecute.
            if (params != null && params.length > 0) {
                PrivacyCleaner.clearPrivateData(params[0]);
            }
            // The empty result is passed on but is not used for the toast text.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            showWipeFinished(result);
        }

        protected void showWipeFinished(String result) {
            super.onPostExecute(result);
            // The toast appears only when the Activity is still reachable and not finishing;
            // otherwise the wipe ends with no message.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showLongText(Browser.getApplication(),
                                Browser.getApplication().getResources().getString(R.string.clear_record_text));
                    }
                });
            }
        }
    }
}
