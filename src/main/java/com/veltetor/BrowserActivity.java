/*
 * Hosts the main screen. onCreate resets some guide counters in preferences, registers
 * activityHost under a service key and inflates the root layout. It may also show an open-screen
 * ad before any HomeController exists. The controller is built only when the main thread's queue
 * first goes idle; then the launch intent is parsed, and deferred tasks, ad switches, the
 * insert-screen ad and the login prompt start. Until mInitialized is set, new intents go to the
 * ActivityInitializer rather than the IntentHandler. Lifecycle, key and result callbacks are
 * forwarded to the controller once it exists, and visible overlays can swallow keys first.
 */
package com.veltetor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.veltetor.base.BaseActivity;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.core.BrowserService;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.epermission.PermissionState;
import com.veltetor.homepages.insertscreen.InsertScreenAd;
import com.veltetor.homepages.insertscreen.InsertScreenAdLoader;
import com.veltetor.homepages.insertscreen.InsertScreenAdManager;
import com.veltetor.homepages.insertscreen.InsertScreenAdView;
import com.veltetor.homepages.openscreen.OpenScreenAdManager;
import com.veltetor.homepages.openscreen.OpenScreenEventHandler;
import com.veltetor.homepages.openscreen.OpenScreenHost;
import com.veltetor.homepages.openscreen.WelcomeScreenController;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.preload.PreloadDisplayController;
import com.veltetor.starunion.adswitch.StarSwitchApi;
import com.veltetor.starunion.adswitch.StarSwitchListener;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.TaskCenterLoader;
import com.veltetor.starunion.userguide.DeeplinkBubbleManager;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.userguide.StarGuideManager;
import com.veltetor.starunion.userguide.StarGuidePage;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.LaunchIntentUtils;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.utils.eventmodel.CountEvent;
import com.veltetor.webframe.tab.LoadingView;
import com.tinker.TinkerHelper;
import com.umeng.socialize.UMShareAPI;

public class BrowserActivity extends BaseActivity implements StarSwitchListener {
    public HomeController mHomeController;
    /**
     * Set true at the end of idle-time initialization and cleared in onDestroy; onNewIntent checks
     * it together with mHomeController to decide where an intent is routed.
     */
    public boolean mInitialized;
    private boolean needsUpgrade;
    private boolean paused;
    /**
     * Set only in onPause, when the pause comes more than 400 ms after the latest resume, and
     * never reset here, so backFromOtherActivity stays true for the rest of this instance's life.
     */
    private boolean fromOtherActivity = false;
    public PreloadDisplayController mPreloadDisplayController;
    private FrameLayout contentFrame;
    /**
     * Wall-clock time of the latest onResume, compared against the current time in onPause.
     */
    private long lastResumeTime;
    /**
     * Kept from onCreate; when non-null, initializeController passes a null intent, so the
     * original launch intent is neither parsed nor handled.
     */
    private Bundle savedInstanceState;

    public boolean backFromOtherActivity() {
        return fromOtherActivity;
    }

    private boolean resumedBefore;
    private OpenScreenHost homeOpenScreen;
    private ActivityInitializer launchHandler;
    private LoadingView homePage;
    private OpenScreenEventHandler homeHandler;
    public IntentHandler mHomeIntentHandler;
    /**
     * Launch intent held back while an open-screen ad is present and the handler says it needs
     * delay; doAfterOpenScreen consumes it and clears it.
     */
    private Intent pendingIntent;
    /**
     * True when handleHomeIntent showed an open-screen ad; it keeps the start-page background off
     * and blocks the delayed insert-screen ad.
     */
    private boolean homeIntentHandled;
    /**
     * Read from the launch intent extras in onCreate, only outside the OEM and unnamed flavors;
     * when true, handleHomeIntent is skipped entirely.
     */
    private boolean showWelcomePage;
    private InsertScreenAd insertScreen;
    private StarGuidePage guidePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search and read guide flags and counters are reset on every creation of this
        // activity, so their counting starts again from zero.
        PreferenceUtils.putBoolean(Browser.getApplication(), "SEARCH_GUIDE_VIEW_HAS_SHOW", false);
        PreferenceUtils.putInt(Browser.getApplication(), "SEARCH_TIMES", 0);

        PreferenceUtils.putBoolean(Browser.getApplication(), "READ_GUIDE_VIEW_HAS_SHOW", false);
        PreferenceUtils.putInt(Browser.getApplication(), "READ_TIMES", 0);

        this.savedInstanceState = savedInstanceState;
        // Registered before startup so other components can look up activityHost under this key;
        // onDestroy unregisters the same key.
        ServiceRegistry.getInstance().register("BrowserActivity_ActivityService", activityHost);
        launchHandler = new ActivityInitializer(BrowserActivity.this);
        mHomeIntentHandler = new IntentHandler();
        Intent intent = getIntent();
        if (!BrowserFlavor.isOemBrowser() && !BrowserFlavor.isUnnamedFlavor() && (intent != null)) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                showWelcomePage = mBundle.getBoolean("key_show_welcome_page_v10_1");
            }
        }
        // Must run after showWelcomePage is read and mHomeIntentHandler is created, because
        // initContentView and handleHomeIntent use both.
        initStartup();
        launchHandler.onStart();
        setkeyboardMode(16);
        setStatusBarDarkFont(false);
        updateStatusBarFontColor();
        StatusBarHelper.setStatusBarFont(BrowserActivity.this, true);
        createMask();
        Browser.setSpecialDialogShow(false);
    }

    /**
     * Narrow view of this activity, published through the service registry for other components.
     */
    public interface ActivityHost extends BrowserService {
        BaseActivity getActivity();

        boolean isNightMode();

        boolean isInsertScreenShowing();

        boolean isHomeOpenScreenShowing();

        void refreshHome();
    }

    ActivityHost activityHost = new ActivityHost() {

        @Override
        public BaseActivity getActivity() {
            return BrowserActivity.this;
        }

        @Override
        public boolean isNightMode() {
            return BrowserActivity.this.mIsModeNight;
        }

        @Override
        public boolean isHomeOpenScreenShowing() {
            return homeOpenScreen != null && homeOpenScreen.isShowing();
        }

        @Override
        public boolean isInsertScreenShowing() {
            return insertScreen != null && insertScreen.isShowing();
        }

        // Does nothing until the idle handler has created the controller.
        @Override
        public void refreshHome() {
            if (mHomeController != null) {
                mHomeController.showMenu();
            }
        }
    };

    private void initStartup() {
        mPreloadDisplayController = new PreloadDisplayController(this);
        initContentView();
        // The start-page drawable serves as a placeholder background only when no open-screen ad
        // was shown; the idle handler removes it.
        if (!homeIntentHandled) {
            contentFrame.setBackgroundResource(R.drawable.startpage);
        }
        // The controller is created once the main thread is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            // Returning false removes this handler after its first run, so the controller is built
            // once; clearing the background afterwards drops the start-page placeholder.
            public boolean queueIdle() {
                initializeController();
                contentFrame.setBackground(null);
                return false;
            }
        });

        // The privacy alert counter is advanced from 1 to 2 here; a stored 0, or 2 and above, is
        // left unchanged.
        int number = PreferenceUtils.getInt(Browser.getApplication(), "privacy_dialog_alert",
                0);
        if (number == 1) {
            PreferenceUtils.putInt(Browser.getApplication(),
                    "privacy_dialog_alert", ++number);
        }
        // The location permission request runs only while the flag is unset; the flag is written
        // before the request, so this path asks at most once.
        if (!PreferenceUtils.getBoolean(Browser.getApplication(),
                "permission_location_homepage", false)) {
            PreferenceUtils.putBoolean(Browser.getApplication(),
                    "permission_location_homepage", true);
            PermissionState.requestLocationPermission(BrowserActivity.this, false);
        }

    }

    private void initContentView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window's content frame is the parent for the inflated root layout, the preload view,
        // both ad kinds and the home controller.
        contentFrame = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater.from(this).inflate(R.layout.custom_screen_root,
                contentFrame);
        if (!showWelcomePage) {
            homeIntentHandled = handleHomeIntent();

        }
        // The preload view is attached after any open-screen ad has been added to the same frame.
        mPreloadDisplayController.attach(contentFrame, mPreloadDisplayController.createView());
    }

    /**
     * Returns true only if the ad manager chose an ad and the intent handler accepts the current
     * intent; the ad is then shown in the content frame. homeOpenScreen stays set even on false,
     * and later code treats a non-null value as an ad being present.
     */
    private boolean handleHomeIntent() {
        StatsReporter.report(new String[]{});
        homeOpenScreen = OpenScreenAdManager.getInstance().chooseAd();
        if (homeOpenScreen != null && mHomeIntentHandler != null && mHomeIntentHandler.shouldHandle(getIntent())) {
            StatsReporter.report(new String[]{});
            homeHandler = new OpenScreenEventHandler(BrowserActivity.this);

            homeOpenScreen.showIn(BrowserActivity.this, contentFrame);
            return true;
        } else {
            StatsReporter.report(new String[]{});
        }
        return false;
    }

    /**
     * Runs from the idle handler; the null checks stop the controller and home view from being
     * rebuilt if it runs again.
     */
    public void initializeController() {
        if (mHomeController == null) {
            mHomeController = new HomeController(activityHost, contentFrame);
        }

        if (homePage == null) {
            homePage = mHomeController.getHomeView();
        }

        Intent intent = null;
        if (savedInstanceState == null)
            intent = getIntent();
        // Sets needsUpgrade; with no open-screen ad it also checks for an update at once,
        // otherwise handleLogicAfterHideOpenScreen does so later.
        parseLaunchIntent(intent);
        mInitialized = true;
        launchHandler.startDeferredTasks();
        initAdSwitch();
        initInsertScreen();
        showHomeGuideIfNeeded();
        mHomeController.handleIntent(intent);
        mHomeController.onDestroy();

        // Example: ad present and needsDelay true parks the intent in pendingIntent for
        // doAfterOpenScreen; ad present and needsDelay false, or no ad, handles it now.
        if (homeOpenScreen != null) {
            if (mHomeIntentHandler.needsDelay(intent)) {
                pendingIntent = intent;
            } else {
                mHomeIntentHandler.handle(BrowserActivity.this, intent);
            }
        } else {
            mHomeIntentHandler.handle(BrowserActivity.this, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHomeController != null) {
            mHomeController.onStart();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Before the idle handler has run, the intent goes to the initializer, because the
        // controller and home view do not exist yet.
        if (mHomeController == null && !mInitialized) {
            launchHandler.sendNewIntent(intent);
        } else {
            doOnNewIntent(intent);
        }
    }

    public void doOnNewIntent(Intent intent) {
        // The home layout is cleared before the handler processes the new intent.
        if (homePage != null) {
            homePage.clearLayout();
        }
        ActivityHelper.handleNewIntent(BrowserActivity.this);
        if (mHomeIntentHandler != null) {
            mHomeIntentHandler.handle(BrowserActivity.this, intent);
        }
    }

    /**
     * Does the work held back while the open-screen ad showed: the update check, a menu refresh,
     * and the login prompt if the home page is visible.
     */
    public void handleLogicAfterHideOpenScreen() {
        requestUpgrade();
        if (mHomeController != null)
            mHomeController.showMenu();

        if (isHomePageShowing()) {
            checkLoginFromLaunch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the controller's state is written; before initialization nothing is saved.
        if (mHomeController != null) {
            mHomeController.saveState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        if (mHomeController != null) {
            mHomeController.onResume2();
        }
        if (paused && !resumedBefore) {
            StatsReporter.report(new String[]{});
        }
        BusProvider.getInstance().post(new CountEvent(1));
        if (mHomeController != null)
            mHomeController.showMenu();
    }

    /**
     * Acts only when the handler says pendingIntent needs delay. With delay set or no parked
     * intent, it runs the handler's own pending work; otherwise it handles the parked intent.
     * pendingIntent is cleared in every case, so it is never handled twice.
     */
    public void doAfterOpenScreen(boolean delay) {
        if (mHomeIntentHandler != null && mHomeIntentHandler.needsDelay(pendingIntent)) {
            if (delay || pendingIntent == null) {
                mHomeIntentHandler.handlePending();
            } else {
                mHomeIntentHandler.handle(BrowserActivity.this, pendingIntent);
            }
        }
        pendingIntent = null;
    }

    @Override
    protected void onPause() {
        if (mHomeController != null) {
            mHomeController.onPause2();
        }

        // Example: resumed at 10000 ms and paused at 10500 ms gives 500 > 400, so the flag is set;
        // a pause at 10300 ms leaves it as it was.
        if (System.currentTimeMillis() - lastResumeTime > 400) {
            fromOtherActivity = true;
        }

        super.onPause();
        paused = true;
        BusProvider.getInstance().post(new CountEvent(2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = false;
        if (mHomeController != null) {
            mHomeController.onDestroy2();
        }

        // Nulling the controller and clearing mInitialized make the null-guarded callbacks do
        // nothing after destruction.
        mHomeController = null;
        launchHandler.onDestroy();
        mInitialized = false;

        TinkerHelper.onAppExit();
        if (StarSwitchManager.isKitKatOrLater()) {
            StarSwitchManager.getInstance().clearListeners();
        }
        if (homeHandler != null) {
            homeHandler.release();
        }
        // Removes the service keys, including the activity key registered in onCreate.
        ServiceRegistry.getInstance().unregister("BrowserActivity_Homepage");
        ServiceRegistry.getInstance().unregister("BrowserActivity_Search");
        ServiceRegistry.getInstance().unregister("BrowserActivity_ActivityService");
        AppUtils.setExitStatus(1);
        if (insertScreen != null) {
            insertScreen.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mHomeController != null)
            mHomeController.applyConfiguration(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (mHomeController != null)
            mHomeController.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While a welcome-screen open ad is visible, Menu and Back are consumed here on key-down
        // and again in onKeyUp.
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && homeOpenScreen != null
                && homeOpenScreen instanceof WelcomeScreenController
                && homeOpenScreen.isShowing()) {
            return true;
        }
        return (mHomeController != null && mHomeController.handleKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return (mHomeController != null && mHomeController.handleKeyUp(keyCode, event)) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The order of checks sets priority: the guide manager for Back, then a visible insert ad
        // view, the guide page, the welcome screen, and finally the controller's menu handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && GuideManager.dispatchKey(keyCode, event)) {
            return true;
        }

        if (insertScreen != null && insertScreen.isShowing()
                && insertScreen instanceof InsertScreenAdView) {
            // A visible insert ad of the view type consumes every key-up, Back included.
            return true;
        }

        // A visible guide page swallows all key-ups; only Back dismisses it.
        if (guidePage != null && guidePage.isShowing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                guidePage.dismiss();
            }
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && homeOpenScreen != null
                && homeOpenScreen instanceof WelcomeScreenController
                && homeOpenScreen.isShowing()) {
            return true;
        }

        if (mHomeController != null
                && mHomeController.handleMenuKey(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHomeController != null)
            mHomeController.onActivityResult(requestCode, resultCode, data);
        // Results also go to the share SDK, after the controller has seen them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setAndChangeModeNight(boolean b) {
        super.setAndChangeModeNight(b);
        if (homePage != null) {
            homePage.setProgressVisible(b);
        }
    }

    public void handleInsertScreenShowLogic() {
        // Waits one second on the current thread's looper, then shows the insert ad only if
        // permission is granted and no open-screen ad was shown at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PermissionState.granted && !homeIntentHandled) {
                    showInsertScreenAd();
                }
            }
        }, 1000);
    }

    public void showInsertScreenAd() {
        if (isActivityFinished()) {
            return;
        }
        // Needs a visible home page with network, no guide page due or created, no insert ad
        // already taken, an enabled home view, not the first launch and a plain launch intent;
        // since insertScreen is never reset here, an ad is taken at most once per instance.
        if (isShouldShowInsertScreen() && homePage.isEnabled() && !Browser.isFirstLaunch()
                && IntentHandler.isPlainLaunch(getIntent())) {
            insertScreen = InsertScreenAdManager.getInstance().getAdToShow();
            if (insertScreen != null) {
                insertScreen.setCallback(new DeeplinkBubbleManager.HomepageListener(BrowserActivity.this));
                insertScreen.show(BrowserActivity.this, contentFrame);
            }
        }
    }

    public boolean isShouldShowInsertScreen() {
        return canShowInHome()
                && !StarGuideManager.getInstance().shouldShowGuidePage()
                && guidePage == null
                && insertScreen == null;
    }

    private void initInsertScreen() {
        InsertScreenAdLoader.requestInsertScreenData(new InsertScreenAdLoader.AdDataCallback());
        handleInsertScreenShowLogic();
    }

    /**
     * One guide page instance is reused; it is shown only when the home view exists, anchored on
     * its layout with the given text and width.
     */
    public void handleStarGuidePageShowLogic(String text, int width) {
        if (isShouldShowGuidePage()) {
            if (guidePage == null) {
                guidePage = new StarGuidePage();
            }
            if (homePage != null) {
                guidePage.show(BrowserActivity.this, homePage.getLayout(), text, width);
            }

        }
    }

    /**
     * Stricter than canShowInHome: in addition, neither an open-screen ad nor an insert ad may be
     * visible.
     */
    public boolean isShouldShowGuidePage() {
        return homePage != null
                && homePage.isShowing()
                && NetworkUtils2.isNetworkAvailable(Browser.getApplication())
                && (homeOpenScreen == null || !homeOpenScreen.isShowing())
                && (insertScreen == null || !insertScreen.isShowing());
    }

    public boolean canShowInHome() {
        return homePage != null && homePage.isShowing()
                && NetworkUtils2.isNetworkAvailable(Browser.getApplication());
    }

    private void parseLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int type = LaunchIntentUtils.getLaunchType(intent);
        // Example: launch type 4 or 2 gives false; any other value, such as 0, gives true.
        needsUpgrade = type != 4
                && type != 2;
        // With an open-screen ad present, the check is left to handleLogicAfterHideOpenScreen.
        if (homeOpenScreen == null) {
            requestUpgrade();
        }
    }

    public void requestUpgrade() {
        if (needsUpgrade) {
            UpgradeHelper.checkUpdate(BrowserActivity.this, UpgradeHelper.getUpgradeCallback());
        }
    }

    /**
     * Listener callback for the switch manager, which registers this activity in initAdSwitch. It
     * reloads tasks and clears task data when the master switch is off. It saves switch settings
     * unless an open-screen ad is ready, and downloads the guide image when isPlanetLightInstalled
     * is true on a first launch.
     */
    @Override
    public void update() {
        if (isActivityFinished()) {
            return;
        }
        TaskCenterLoader.loadTasks(new TaskCenterLoader.TaskListCallback());
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            StarTaskCenterManager.getInstance().clearTaskData();
        } else {
            StatsReporter.reportEvent(new String[]{""});
        }
        if (homeOpenScreen == null || !homeOpenScreen.isReady()) {
            StarGuideManager.getInstance().saveSwitchSettings();
        }

        if (UserCenterManager.isPlanetLightInstalled() && Browser.isFirstLaunch()) {
            StarGuideManager.getInstance().setCallback(new StarGuideManager.GuideCallback(BrowserActivity.this));
            StarGuideManager.getInstance().downloadGuideImage();
        }
    }

    private void initAdSwitch() {
        // Registration and the switch fetch happen only when isKitKatOrLater is true; onDestroy
        // clears the listeners under the same check.
        if (StarSwitchManager.isKitKatOrLater()) {
            StarSwitchManager.getInstance().addListener(BrowserActivity.this);
            StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
            if (UserCenterManager.isPlanetLightInstalled()) {
                StatsReporter.reportEvent(new String[]{""});
            }
        }
    }

    private void showHomeGuideIfNeeded() {
        // The launch login prompt runs only when the home page is visible, no open-screen ad shows
        // and the intent handler reports nothing handled; otherwise handleLogicAfterHideOpenScreen
        // may trigger it later.
        if (isHomePageShowing()
                && (homeOpenScreen == null || !homeOpenScreen.isShowing())
                && (mHomeIntentHandler == null || !mHomeIntentHandler.isHandled())) {
            checkLoginFromLaunch();
        }
    }

    private void checkLoginFromLaunch() {
        // Skipped when ActivityUtils reports the activity is no longer alive.
        if (ActivityUtils.isAlive(BrowserActivity.this)) {
            UserCenterManager.getInstance().loginIfAllowed(false,
                    new UserCenterLoginCallBack("ld_login_fromAppLanuch"));
        }
    }

    public boolean isShowedGuidePag() {
        return guidePage != null && guidePage.isShowing();
    }

    public boolean isHomePageShowing() {
        return homePage != null && homePage.isShowing();
    }

    public boolean isShowedInsertScreenAd() {
        return insertScreen != null && insertScreen.isShowing();
    }
}
