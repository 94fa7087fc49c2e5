package com.veltetor;

import android.content.Intent;
import android.os.Message;

import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.manager.AccountSyncTask;
import com.veltetor.base.startup.StartupHelper;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.blacklist.BlacklistManager;
import com.veltetor.clipboard.MonitorService;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomeWebViewManager;
import com.veltetor.homepages.ScreenshotManager;
import com.veltetor.homepages.hotwords.HotWordsFetcher;
import com.veltetor.js.adblock.AdBlockManager;
import com.veltetor.js.adblock.AdBlockRuleLoader;
import com.veltetor.js.appwhite.AppJumpHelper;
import com.veltetor.cloudrule.CloudRuleManager;
import com.veltetor.push.PushManager;
import com.veltetor.push.desktop.DesktopPushManager;
import com.veltetor.shortCuts.ShortcutHelper;
import com.veltetor.shortCuts.navigation.NavShortcutHelper;
import com.veltetor.soload.SoLoadManager;
import com.veltetor.switchlist.SwitchListLoader;
import com.veltetor.switchlist.SwitchListManager;
import com.veltetor.update.FeedBackHintManager;
import com.veltetor.update.PatchUpdater;
import com.veltetor.update.UpdateHintManager;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.BrowserLaunchHelper;
import com.veltetor.utils.FirstLaunchHelper;
import com.veltetor.webframe.WebConfig;

import java.lang.ref.WeakReference;

/**
 * 初始化管理器
 * 负责：Handler 初始化、延迟任务、后台启动、资源清理
 */
public class ActivityInitializer {

    BrowserActivity activity;
    InitHandler handler;

    ActivityInitializer(BrowserActivity activity) {
        this.activity = activity;
        this.handler = new InitHandler(activity, this);
    }

    /**
     * 初始化基础组件
     */
    public void onStart() {
        FirstLaunchHelper.onLaunch();
        SwitchListManager.loadSettings();
        WebConfig.getInstance();
    }

    /**
     * 延迟任务启动
     */
    void startDeferredTasks() {
        handler.sendEmptyMessageDelayed(2, 2000L);
        handler.sendEmptyMessage(7);
        AppUtils.handleWakeupIntent(activity.getIntent());
        StartupHelper.init(activity);
        SwitchListLoader.loadSwitchList();
        if (AccountManager.getInstance().isLogined()) {
            ApiClient.requestLogout();
        }
        ApiClient.requestNavTabs();
    }

    void sendNewIntent(Intent intent) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = intent;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * 后台任务启动
     */
    public void startBackgroundTasks(BrowserActivity activity) {
        if (BrowserFlavor.isDaohangFlavor()) {
            NavShortcutHelper.createShortcuts();
        } else {
            ShortcutHelper.createShortcuts();
        }
        AdBlockRuleLoader.load();
        AppJumpHelper.refreshRulesAsync();
        BrowserLaunchHelper.scheduleLaunchPrompt(activity.getIntent(), handler);
        SoLoadManager.getInstance().startLoad();
        HotWordsFetcher.fetch();
        CloudRuleManager.init();
        ApiClient.prefetchSearchEngine();
        if (AccountManager.getInstance().isLogined()) {
            StatsReporter.reportEvents(new String[]{});
            new AccountSyncTask().start();
        }
        FeedBackHintManager.getInstance().checkUnreadReply();
        PushManager.initPushSdk(Browser.getApplication());
        PatchUpdater.checkHotPatch();
        DesktopPushManager.init();
        StatsReporter.onAppReady(Browser.getApplication());
        HomeWebViewManager.getInstance().reloadLocalPage();
    }

    /**
     * 清理资源
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        AccountManager.reset();
        AdBlockManager.release();
        BlacklistManager.release();
        UpdateHintManager.resetInstance();
        ScreenshotManager.resetInstance();
        FeedBackHintManager.resetInstance();
        HomeWebViewManager.getInstance().destroyWebView();
    }

    /**
     * 内部静态 Handler，避免内存泄漏
     */
    public static class InitHandler extends android.os.Handler {
        private WeakReference<BrowserActivity> activityRef;
        private WeakReference<ActivityInitializer> initRef;

        public InitHandler(BrowserActivity activity, ActivityInitializer init) {
            activityRef = new WeakReference<>(activity);
            initRef = new WeakReference<>(init);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowserActivity activity = activityRef.get();
            if (activity == null || activity.isActivityFinished()) return;

            switch (msg.what) {
                case 2:
                    ActivityInitializer init = initRef.get();
                    if (init != null) init.startBackgroundTasks(activity);
                    break;

                case 4:
                    activity.doOnNewIntent((Intent) msg.obj);
                    break;

                case 7:
                    Intent mIntentService = new Intent(Browser.getApplication(), MonitorService.class);
                    ActivityUtils.startService(Browser.getApplication(), mIntentService);
                    break;

                case 1:
                    com.veltetor.homepages.HomePageView homeView =
                        ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager",
                                com.veltetor.homepages.HomePageView.class);
                    if (homeView != null) {
                        homeView.setRefreshing(activity.mIsModeNight);
                    }
                    break;
            }
        }
    }
}
