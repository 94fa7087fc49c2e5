/*
 * Sets up the application process. onCreate stores the Application and a Browser instance in the
 * inherited static fields and skips all setup inside the LeakCanary analyzer process. It then
 * starts stats, lifecycle hooks and permissions, and calls initCommon only if the privacy dialog
 * no longer needs showing. Otherwise initCommon runs later, from the lifecycle callback, when an
 * activity is created after consent is given; hasInit limits it to one run per process. Most SDK
 * setup in initCommon is further gated on the main process and on BrowserFlavor.isFeatureEnabled.
 * The class also holds process-wide flags, a lazily made Timer and main-thread Handler, and the
 * feedback permission bridge.
 */
package com.veltetor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.compats.CompatBrowser;
import com.veltetor.compats.PlayerSoLoader;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.ads.AdSdkInitializer;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.veltetor.downloadprovider.downloads.DownloadReceiver;
import com.veltetor.epermission.PermissionState;
import com.veltetor.homepages.OfflineWebResource;
import com.veltetor.homepages.TaskCenterResManager;
import com.veltetor.homepages.openscreenhot.HotOpenScreenManager;
import com.veltetor.login.UserCenterManager;
import com.veltetor.memory.PreloadedDrawableCleaner;
import com.veltetor.module.news.NetWorkStateReceiver;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.push.PushManager;
import com.veltetor.share.ShareHelper;
import com.veltetor.soload.PlayerLoader;
import com.veltetor.soload.SoLoadInitializer;
import com.veltetor.stats.IntentReporter;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.SdkInitHelper;
import com.veltetor.utils.UtilsBase;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;
import com.feedback2345.sdk.PermissionEum;
import com.zensanor.commonlib.CommonUtil;
import com.mobile2345.anticheatsdk.AntiCheatClient;
import com.mobile2345.anticheatsdk.EventReporter;
import com.mobile2345.epermission.PermissionActivity;
import com.mobile2345.minivideoplayer.MiniVideoSDK;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.commonsdk.UMConfigure;
import com.upgrade2345.upgradecore.ui.DialogAppInstallForUpdateActivity;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Fills the static sApplication and sCompatBrowser fields inherited from CompatBrowser;
 * getPlayerSoLoader is the only instance method it overrides.
 */
public class Browser extends CompatBrowser {
    /**
     * Passed to LogUtils.setLogEnabled at the start of onCreate, before any other setup logs.
     */
    public static final boolean LOGV_ENABLED = false;
    /**
     * Handed to CommonUtil.setSharedPreferencesName as the first step of initCommon, before the
     * SDKs below are initialized.
     */
    private static final String PLANET_SDK = "planetSdk";
    /**
     * Both launch flags start true in each new process and change only through their setters;
     * AtomicBoolean lets any thread read the latest value.
     */
    private static AtomicBoolean mIsFirstLaunch = new AtomicBoolean(true);
    private static AtomicBoolean mIsFirstLaunchSinceUpdate = new AtomicBoolean(true);
    /**
     * Stays null until the first getTimer call, which creates it; later calls reuse it.
     */
    private static Timer sTimer;
    /**
     * Set true by the lifecycle callback when a PermissionActivity or update-install dialog
     * resumes; only setSpecialDialogShow sets it back to false.
     */
    private static boolean mSpecialDialogShowed = false;

    public static boolean isSpecialDialogShow() {
        return mSpecialDialogShowed;
    }

    public static void setSpecialDialogShow(boolean show) {
        mSpecialDialogShowed = show;
    }

    /**
     * Stores the Application so sApplication can be read by code that runs before onCreate, as
     * long as the caller invokes this first.
     */
    public static void onBaseContextAttached(Application application) {
        Browser.sApplication = application;
    }

    //使用hasInit进行保护，避免重复初始化
    public static boolean hasInit = false;

    /**
     * The order matters. sApplication and sCompatBrowser are set before the LeakCanary check, so
     * even the analyzer process has them. Lifecycle callbacks are registered before the consent
     * check, so that if consent is given later, the next activity created can still trigger
     * initCommon.
     */
    public static void onCreate(Application application) {
        Browser.sApplication = application;
        Browser.sCompatBrowser = new Browser();
        if (LeakCanary.isInAnalyzerProcess(application)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LogUtils.setLogEnabled(LOGV_ENABLED);
        AppStarter.init(application);
        initActivityLifecycleCallbacks();
        // 统计初始化
        initTj();
        // 权限请求组件的初始化
        BrowserPermissions.init(application);
        // 首次启动处理隐私问题
        if (!PermissionState.needShowPrivacyDialog(sApplication)) {
            // 如果用户已经同意过隐私协议，这里直接初始化通用sdk
            LogUtils.d("initBrowser", "inti form appliction oncreate");
            initCommon(application);
        } else {
            // 需要先展示隐私弹窗，稍后再初始化
            LogUtils.d("initBrowser", "application init need show PrivacyDialog");
        }
    }

    /**
     * The first call sets hasInit, and any later call from onCreate or the lifecycle callback
     * returns at once. The main-process blocks are skipped in other processes. SoLoad, LeakCanary,
     * SdkInitHelper, crash handling and feedback setup run in every process that reaches this
     * method.
     */
    public static void initCommon(Application application) {
        if (hasInit) {
            return;
        }
        LogUtils.d("initBrowser", "init all common sdk");
        // The flag is set before any SDK starts, so if a step throws part way through, a later
        // call will not retry the remaining steps.
        hasInit = true;

        CommonUtil.setSharedPreferencesName(PLANET_SDK);
        // Ads, the planet SDK, memory callbacks and the offline and task-center resource checks
        // run only in the main process.
        if (ActivityUtils.isMainProcess(application)) {
            if (BrowserFlavor.isFeatureEnabled()) {
                AdSdkInitializer.initAdSdks();
                PlanetSdkManager.getInstance().init(sApplication);
            }
            Browser.registerComponentCallbacks();
            OfflineWebResource.getInstance().checkResources();
            TaskCenterResManager.getInstance().checkResources();
        }

        // 视图绑定框架
        ButterKnife.setDebug(false);

        // 初始化播放器so下载
        SoLoadInitializer.init(application);
        // 注册检测内存泄漏组件
        LeakCanary.install(application);

        // ShareHelper and MiniVideoSDK start in every process, but only for feature-enabled
        // flavors.
        if (BrowserFlavor.isFeatureEnabled()) {
            ShareHelper.init();
            LogUtils.d("initBrowser", "init MiniVideoSDK");
            MiniVideoSDK.getInstance().init(application, true);
        }
        SdkInitHelper.init(application);
        com.github.O000000o.O000000o.O000000o.O000000o(application,new UtilsBase()).O00000Oo();

        if (ActivityUtils.isMainProcess(application)) {
            // 初始化推送
            if (BrowserFlavor.isFeatureEnabled()) {
                PushManager.initPushSdk(application);
            }
            // 运营渠道用户统计
            initStatistics(application);
            // 初始化自升级sdk
            UpgradeHelper.initUpgradeSdk();

            if (BrowserFlavor.isFeatureEnabled()) {
                UserCenterManager.getInstance().initUserCenter(application);
            }
            // Receivers are registered only here, in the main process, and initCommon runs once,
            // so each receiver is registered once per process.
            initReceiver();

            // 初始化开屏广告信息
            HotOpenScreenManager.getInstance();

            // 初始化DeepLink统计
            new DeepLinkTjHelper().initTracking();

            if (BrowserFlavor.isFeatureEnabled()) {
                // 初始化反作弊上报
                initAntiCheat(application);
                //初始化信息流
                SdkNewsHelper.init(application, AppInfo.getChannel(getApplication()));

            }
        }

        com.O000000o.O000000o.O000000o_2.O00000Oo(application);

        //异常捕获
        Browser.handleUncaughtException();
        //反馈入口
        Browser.initFeedback();
    }

    /**
     * Called from onCreate before the privacy check, so it runs on every start. Feature-enabled
     * flavors get StatsReporter with the config from AppUtils. Other flavors only pre-initialize
     * UMConfigure, using the UMENG_APPKEY manifest meta-data and the channel.
     */
    public static void initTj() {
        LogUtils.d("initBrowser", "init Tj");
        if (BrowserFlavor.isFeatureEnabled()) {
            StatsReporter.init(sApplication, AppUtils.createConfig());
        } else {
            LogUtils.d("initBrowser", "UMConfigure.preInit");
            String appKey = AppInfo.getMetaData(sApplication, "UMENG_APPKEY");
            String channel = AppInfo.getChannel(sApplication);
            UMConfigure.preInit(sApplication, appKey, channel);
        }
    }

    /**
     * 监听activity回调
     */
    private static void initActivityLifecycleCallbacks() {
        // Only onActivityCreated and onActivityResumed do any work; the other callbacks are empty.
        sApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 如果该Activity是StartBrowserActivity或者PermissionActivity，
                // 则交给它自己处理，不需要重启StartBrowserActivity
                if (activity == null || activity instanceof StartBrowserActivity
                        || activity instanceof PermissionActivity) {
                    // These two activities run the privacy flow themselves; redirecting
                    // StartBrowserActivity to itself would restart it again and again.
                    return;
                }

                Intent intent = activity.getIntent();
                // An intent whose extra_from equals 1 skips both the redirect and initCommon; a
                // missing extra reads as 0 and does not skip them.
                if (intent != null && intent.getIntExtra("extra_from", 0) == 1) {
                    return;
                }
                LogUtils.d("initBrowser", "lifeCycle:" + activity.getClass().getName());
                // Without consent, the activity is replaced by StartBrowserActivity. The original
                // intent is reused, so its extras and data survive the privacy dialog. An intent
                // from VideoPlayerForBrowserActivity is also given the local_video_player action,
                // so the start screen can tell it apart.
                if (PermissionState.needShowPrivacyDialog(activity)) {
                    // 获取原始intent
                    if (activity != null) {
                        Intent originatedIntent = activity.getIntent();
                        // 处理intent
                        if (originatedIntent != null) {
                            if (activity instanceof VideoPlayerForBrowserActivity) {
                                originatedIntent.setAction("local_video_player");
                            }
                            originatedIntent.setClass(activity, StartBrowserActivity.class);
                        } else {
                            originatedIntent = new Intent(activity, StartBrowserActivity.class);
                        }
                        // NEW_TASK with CLEAR_TASK drops the current task, leaving the start
                        // screen as the only activity. The zero-duration transition and finish
                        // hide the handover.
                        originatedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // 重启StartBrowserActivity，关闭当前Activity
                        activity.startActivity(originatedIntent);
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                } else {
                    // activity回调触发初始化，兼容方案
                    LogUtils.d("initBrowser", "initBrowser from lifeCallback");
                    // With consent already given, every qualifying activity creation calls
                    // initCommon; after the first, hasInit makes the call return at once.
                    Browser.initCommon(sApplication);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Records that a permission or update-install screen has appeared in this process.
                if (activity instanceof PermissionActivity ||
                        activity instanceof DialogAppInstallForUpdateActivity) {
                    mSpecialDialogShowed = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Does nothing for a null context. Anti-cheat events arrive as JSON and are forwarded
     * unchanged to StatsReporter.onAntiCheatReport.
     */
    public static void initAntiCheat(Context context){
        if (context == null) {
            return;
        }
        LogUtils.d("initBrowser","init initAntiCheat");
        AntiCheatClient.init(true,context, new EventReporter() {
            @Override
            public void onReport(JSONObject jsonObject) {
                StatsReporter.onAntiCheatReport(jsonObject);
            }
        });
    }


    /**
     * 初始化广播接收者
     */
    private static void initReceiver() {
        LogUtils.d("initBrowser", "init GlolbeReceiver");
        // Receivers are registered on the Application context and are never unregistered here, so
        // they stay registered for the life of the process.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action_START_DOWNLOAD_NOTIFY");
        filter.addAction("android.intent.action_PAUSE_DOWNLOAD_NOTIFY");
        filter.addAction("android.intent.action_DOWNLOAD_PAGER_ACTIVITY");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Only the package broadcasts carry a package: URI, so they get a filter of their own.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        getApplication().registerReceiver(new DownloadReceiver(), packageFilter);
        getApplication().registerReceiver(new DownloadReceiver(), filter);

        // NetWorkStateReceiver gets its own filter and instance, so a connectivity change is
        // delivered to it and to DownloadReceiver independently.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        getApplication().registerReceiver(new NetWorkStateReceiver(), filter1);
    }

    /**
     * Skipped if sApplication is still null. In initCommon it is called only after onCreate has
     * set the field.
     */
    public static void registerComponentCallbacks() {
        if (sApplication != null) {
            sApplication.registerComponentCallbacks(new PreloadedDrawableCleaner());
        }
    }

    /**
     * The passid is reported even when the user is logged out. When logged in, an empty passid is
     * still set on StatsReporter, as an empty string, while an empty uid is not set at all.
     */
    private static void initStatistics(Application application) {
        LogUtils.d("initBrowser", "init wlb params");
        // 上传passid
        IntentReporter.reportPassId(AccountManager.getInstance().getPassid());
        // 统计中渠道数据和userId数据一致
        if (AccountManager.getInstance().isLogined()) {
            if (!TextUtils.isEmpty(AccountManager.getInstance().getPassid())) {
                StatsReporter.setPassId(AccountManager.getInstance().getPassid());
            } else {
                StatsReporter.setPassId("");
            }
            if (!TextUtils.isEmpty(AccountManager.getInstance().getUid())){
                StatsReporter.setUserId(AccountManager.getInstance().getUid());
            }
        }
        StatsReporter.reportUserInfo(application.getApplicationContext());
    }

    public static boolean isFirstLaunch() {
        return Browser.mIsFirstLaunch.get();
    }

    public static void setFirstLaunch(boolean flag) {
        Browser.mIsFirstLaunch.set(flag);
    }

    public static boolean isFirstLaunchSinceUpdate() {
        return Browser.mIsFirstLaunchSinceUpdate.get();
    }

    public static void setFirstLaunchSinceUpdate(boolean flag) {
        Browser.mIsFirstLaunchSinceUpdate.set(flag);
    }

    /**
     * Created on the first call; each later call returns the same Timer.
     */
    public static Timer getTimer() {
        if (sTimer == null) {
            sTimer = new Timer();
        }
        return sTimer;
    }

    @Override
    public PlayerSoLoader getPlayerSoLoader() {
        // Supplies the player library loader that CompatBrowser exposes through the instance
        // created in onCreate.
        return PlayerLoader.getPlayerLoader();
    }

    private static Handler mainHandler;

    /**
     * 运行在主线程
     *
     * @param runnable 要执行的任务
     */
    public static void runOnMainThread(Runnable runnable) {
        // The Handler is bound to the main Looper, so posted tasks run on the UI thread even when
        // posted from a background thread; it is created on first use and then reused.
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static void handleUncaughtException() {
        LogUtils.d("initBrowser", "init handleUncaughtException");
        CrashHandler.install();
    }

    /**
     * Registers a permission handler with the feedback SDK. Only the storage permission is
     * handled: it asks BrowserPermissions for image-selection access and reports success or
     * failure to the SDK callback. Returning false for any other permission type, or for null,
     * leaves that permission unhandled here.
     */
    public static void initFeedback() {
        com.feedback2345.sdk.O000000o_2.O000000o(new com.feedback2345.sdk.O00000Oo_2() {
            /**
             * 判断并处理当前权限
             *
             * @param activity 当前页面activity
             * @param eum      权限类型
             * @return true 处理当前权限，false不处理
             */
            @Override
            public boolean O000000o(FragmentActivity activity,
                                    PermissionEum eum, final com.feedback2345.sdk.O00000o0_2 callback) {
                if (eum != null && PermissionEum.PERMISSION_STORGE == eum) {
                    BrowserPermissions.requestImageSelect(activity, new BrowserPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionSuccess() {
                            if (callback != null) {
                                callback.O000000o(true);
                            }
                        }

                        @Override
                        public void onPermissionFail() {
                            if (callback != null) {
                                callback.O000000o(false);
                            }
                        }
                    });
                    // Returns true at once, before the permission result arrives; the outcome
                    // reaches the SDK later through the callback.
                    return true;
                }
                return false;
            }
        });
        // The flag passed here is true only when the build is neither the OEM flavor nor the
        // unnamed flavor.
        com.feedback2345.sdk.O000000o_2.O00000Oo(!BrowserFlavor.isOemBrowser() && !BrowserFlavor.isUnnamedFlavor());
    }
}
