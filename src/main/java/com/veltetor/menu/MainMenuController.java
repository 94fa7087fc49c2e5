/*
 * Drives the browser's pop-up main menu through a MenuView: it attaches the menu layout to a popup
 * container found under the root view, animates it in, and hides it either at once or after a 150
 * ms handler message. Before each show it refreshes the login row, the menu ad, and the enabled
 * state of the back, forward and refresh buttons, reading services such as TabController and
 * HomePageView from ServiceRegistry. The ad comes from WeatherManager's static data, and an
 * adLoaded flag makes show2 retry binding until an image load succeeds. A WebConfig listener keeps
 * the no-image flag in sync, so release must be called to unregister it. The package-private
 * methods are click handlers that mostly delegate to MenuActions or to registry services.
 */
package com.veltetor.menu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.ui.UserCenterActivity;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.base.widget.CheckableImageView;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.homepages.weather.WeatherManager;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.GifLoader;
import com.veltetor.utils.HostHistory;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.widget.CustomToast;

@SuppressLint("NewApi")
public class MainMenuController {
    
    private final BaseActivity activity;
    private final AccountManager accountManager;

    private final MenuView menuView;

    private View rootView;
    private FrameLayout popupContainer;
    /**
     * Cleared by both hide paths. isMenuShowing also checks the layout, so the menu counts as
     * showing while its layout is VISIBLE even when this flag is false.
     */
    private boolean menuOpen = false;

    /**
     * Optional; every notification site checks it for null first.
     */
    MenuVisibilityListener visibilityListener;

    /**
     * Last ad data read from WeatherManager.adData. openMenuAd uses its url, which can be empty
     * even while an image is shown.
     */
    private WeatherADNetDataBean menuAd;
    /**
     * Login title cached from the ad data; refreshLoginState falls back to the login_withbookmark
     * string while it is empty.
     */
    private String loginTitle;
    /**
     * Set to true only after an ad image load succeeds; while it is false, each show2 runs
     * refreshMenuAd again.
     */
    private boolean adLoaded;
    /**
     * Mirrors WebConfig's night-mode flag as received through imageModeListener and is passed to
     * the avatar binding.
     */
    private boolean noImageMode;

    public MainMenuController(BaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.accountManager = AccountManager.getInstance();
        this.menuView = new MenuView(activity, this);
        findPopupContainer();
        // imageModeListener is already non-null here, because field initializers run before the
        // constructor body even though the field is declared further down.
        WebConfig.getInstance().addListener(imageModeListener);
        setNoImageMode(WebConfig.getInstance().isNightMode());
        refreshMenuAd();
    }

    public boolean isMenuShowing() {
        return menuOpen || (menuView.getMenuLayout() != null && menuView.getMenuLayout().getVisibility() == View.VISIBLE);
    }

    public void show2() {
        if(menuView == null) {
            return;
        }
        // The entry_more_appear event is reported before the 150 ms fast-click check, so it is
        // sent even for taps that are then ignored.
        if (menuView.isEntryMoreVisible()) {
            StatsReporter.onShowEvent(new String[]{"entry_more_appear"});
        }
        if (ActivityUtils.isFastClick(150L)) {
            return;
        }
        // -1 is MATCH_PARENT in both directions, so the mask fills the container.
        RelativeLayout.LayoutParams unoinParams = new RelativeLayout.LayoutParams(-1, -1);
        if(menuView.getMenuLayout() != null) {
            menuView.getMenuLayout().setVisibility(View.VISIBLE);
        }
        // The layout is added only when it has no parent, and the container is emptied first so it
        // holds nothing but the menu.
        if (menuView.getMenuLayout() != null && menuView.getMenuLayout().getParent() == null && popupContainer != null) {
            popupContainer.removeAllViews();
            popupContainer.addView(menuView.getMenuLayout());
        }
        if(menuView.getMaskView() != null) {
            menuView.getMaskView().setLayoutParams(unoinParams);
        }
        refreshLoginState();
        // Ad binding is retried on each show until a load has succeeded.
        if (!adLoaded) {
            refreshMenuAd();
        }
        refreshMenuState();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }

        // The panel starts 360dp below its rest position and decelerates to 15dp above it in 200
        // ms; animator2 then moves it to 10dp below in another 200 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(menuView.getMenuPanel(), "translationY",
                ResourceUtils.getDimension(Browser.getApplication(),R.dimen.dimen_360dp), -ResourceUtils.getDimension(Browser.getApplication(),R.dimen.dimen_15dp));
        animator1.setInterpolator(new DecelerateInterpolator());
        animator1.setDuration(200);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(menuView.getMenuPanel(), "translationY",
                -ResourceUtils.getDimension(Browser.getApplication(),R.dimen.dimen_15dp), ResourceUtils.getDimension(Browser.getApplication(),R.dimen.dimen_10dp));
        animator2.setDuration(200);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(menuView.getMaskView(), View.ALPHA,
                0.5f, 1);
        animator3.setDuration(400);

        // Builder calls are relative to animator1: animator2 starts when animator1 ends, and the
        // 400 ms mask fade from 0.5 to 1 runs with animator1, so it spans both panel steps.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).before(animator2).with(animator3);
        animatorSet.start();
    }

    public void refreshMenuAd() {
        // The static field is read directly; if it is null, bindMenuAd simply resets the ad view.
        menuAd = WeatherManager.adData;
        bindMenuAd(menuAd);
        updateLoginTitle(menuAd);
    }

    public void updateLoginTitle(WeatherADNetDataBean adDataBean) {
        // Missing login data or an empty title leaves both the login text and the cached
        // loginTitle unchanged.
        if (adDataBean == null || adDataBean.login == null || adDataBean.login.data == null) {
            return;
        }
        if (TextUtils.isEmpty(adDataBean.login.data.title)) {
            return;
        }
        // Nickname is preferred and username is the fallback. For example, a logged-in user with
        // an empty nickname and username a is shown as a; without a login or any name, the ad
        // title is shown.
        String userName = accountManager.getNickname();
        if (TextUtils.isEmpty(userName)) {
            userName = accountManager.getUsername();
        }
        if (accountManager.isLogined() && !TextUtils.isEmpty(userName)) {
            menuView.setLoginText(true, userName);
        } else {
            menuView.setLoginText(false, adDataBean.login.data.title);
        }
        loginTitle = adDataBean.login.data.title;
    }

    private void bindMenuAd(WeatherADNetDataBean ad) {
        // The ad stays hidden from here until a load callback succeeds. Missing image data or a
        // missing image view resets the view and returns without touching adLoaded.
        setAdVisible(false);
        if (ad == null || !isMenuAdAvailable(ad) || menuView.getAdImageView() == null) {
            resetMenuAd();
            return;
        }
        String url = ad.menuAd.data.url;
        clearMenuAdView();
        // An image URL ending in .gif goes through GifLoader and any other through ImageLoader;
        // both sets of callbacks produce the same visibility and adLoaded outcome.
        if (!ad.menuAd.data.img.endsWith(".gif")) {
            ImageLoader.with(activity).load(ad.menuAd.data.img,
                    menuView.getAdImageView(), new ImageLoadListener() {
                        @Override
                        public void onLoadSuccess() {
                            setAdVisible(true);
                            adLoaded = true;
                        }

                        @Override
                        public void onLoadFailed() {
                            resetMenuAd();
                            adLoaded = false;
                        }
                    });
        } else {
            GifLoader.loadGif(ad.menuAd.data.img, menuView.getAdImageView(), new GifLoader.GifLoadCallback() {
                    @Override
                    public void onLoaded() {
                        setAdVisible(true);
                        adLoaded = true;
                    }

                    @Override
                    public void onFailed() {
                        resetMenuAd();
                        adLoaded = false;
                    }
                });
        }
    }

    public void resetMenuAd() {
        menuView.resetAdView();
    }

    private void clearMenuAdView() {
        menuView.clearAdView();
    }

    private void setAdVisible(boolean visible) {
        menuView.setAdVisible(visible);
    }

    private void refreshLoginState() {
        String name = accountManager.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = accountManager.getUsername();
        }
        String picUrl = accountManager.getAvatar();
        // The logged-in row needs a login, a non-empty nickname or username, and a non-empty
        // avatar URL; if any one is missing, the logged-out row is shown.
        if (accountManager.isLogined() && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(picUrl)) {
            menuView.setAvatar(noImageMode, true, AccountManager.getInstance().getAvatar());
            menuView.setLoginText(true, name);
        } else {
            String title = null;
            // The logged-out title comes from the cached ad loginTitle first, then from the
            // login_withbookmark resource.
            if (!TextUtils.isEmpty(loginTitle)) {
                title = loginTitle;
            } else {
                title = Browser.getApplication().getResources().getString(R.string.login_withbookmark);
            }
            menuView.setLoginText(false, title);
            menuView.setAvatar(noImageMode, false, null);
        }
    }

    public void scheduleHide() {
        // Removing any pending message 0 first collapses repeated calls into one hide 150 ms after
        // the last call, while the listener and menuOpen are updated at once. hideHandler is bound
        // to the Looper of the thread that built this controller.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 150);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        menuOpen = false;
        if(menuView != null) {
            menuView.onHide();
        }
    }

    public void hideMenuImmediately() {
        if(menuView != null) {
            if(menuView.getMenuLayout() != null) {
                if(menuView.getMenuLayout().getVisibility() == View.VISIBLE) {
                    // Hidden and detached synchronously, unlike scheduleHide. The listener call
                    // and flag reset below run even when the layout was not visible.
                    menuView.getMenuLayout().setVisibility(View.INVISIBLE);
                    if(popupContainer != null) {
                        popupContainer.removeAllViews();
                        popupContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 200);
                    }
                }
            }
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        menuOpen = false;
        if(menuView != null) {
            menuView.onHide();
        }
    }

    private void refreshMenuState() {
        // A missing HomePageView service takes the same path as edit mode.
        HomePageView homePageUiManager = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        // Outside edit mode, back is always enabled, refresh follows whether the current tab has a
        // URL, and the forward button keeps its current state.
        if(homePageUiManager != null && !homePageUiManager.isEditMode()) {
            setBookmarkChecked(false);
            enableBack();
            updateRefreshState();
        } else {
            // In edit mode or without the service, back and refresh are disabled, and forward is
            // enabled unless the flavor is the JS browser or unnamed.
            setBookmarkChecked(false);
            setBackEnabled(false);
            setRefreshEnabled(false);
            setForwardEnabled(BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor() ? false : true);
        }
        menuView.updateButtons();
    }

    public void setBackEnabled(boolean enabled) {
        if(menuView.getBackButton() != null) {
            menuView.getBackButton().setEnabled(enabled);
        }
    }

    public void setForwardEnabled(boolean enabled) {
        if(menuView.getForwardButton() != null) {
            menuView.getForwardButton().setEnabled(enabled);
        }
    }

    private void enableBack() {
        setBackEnabled(true);
    }

    private void setRefreshEnabled(boolean enabled) {
        if(menuView.getRefreshButton() != null) {
            menuView.getRefreshButton().setEnabled(enabled);
        }
    }

    private boolean hasWebUrl() {
        TabController tabController = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        // Returns false when the tab controller service is absent or its current URL is null or
        // empty.
        return tabController != null && activity != null && !TextUtils.isEmpty(tabController.getCurrentUrl());
    }

    private void updateRefreshState() {
        if (hasWebUrl()) {
            setRefreshEnabled(true);
        } else {
            setRefreshEnabled(false);
        }
    }

    private void setBookmarkChecked(boolean checked) {
        // The checked state is applied to the refresh button view.
        if(menuView.getRefreshButton() != null) {
            menuView.getRefreshButton().setChecked(checked);
        }
    }

    /**
     * This anonymous inner class holds a reference to the controller and passes each night-mode
     * change straight to setNoImageMode.
     */
    private final WebConfig.NightModeListener imageModeListener =
            new WebConfig.NightModeListener() {
                @Override
                public void onNightModeChanged(boolean isNight) {
                    setNoImageMode(isNight);
                }
            };

    private void setNoImageMode(boolean noImageMode) {
        this.noImageMode = noImageMode;
        menuView.setNoImageMode(noImageMode);
    }

    public void refresh() {
        // Hides synchronously before rebuilding the views, so no stale layout is left in the
        // container.
        if (isMenuShowing()) {
            hideMenuImmediately();
        }
        if ( menuView != null) {
            menuView.refreshViews();
        }

        // The container, the ad and the stored no-image flag are applied again after refreshViews,
        // so the rebuilt MenuView reflects the current state.
        findPopupContainer();
        refreshMenuAd();
        setNoImageMode(noImageMode);
    }

    private void findPopupContainer() {
        // With no root view the previous container, possibly null, is kept; show2 and the hide
        // paths then skip their container work.
        if (rootView == null) {
            return;
        }

        popupContainer = (FrameLayout) rootView.findViewById(R.id.popup_menu_container);
    }

    void openUserCenter() {
        StatsReporter.onEvent(new String[]{});

        // Logged-out users get the login flow only while the activity is alive, and logged-in
        // users open UserCenterActivity under the same condition. The stats event is sent in both
        // branches regardless of activity state.
        if (!AccountManager.getInstance().isLogined()) {
            if (ActivityUtils.isActivityAlive(activity)) {
                UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromPopmenu"));
            }
            StatsReporter.onEvent(new String[]{});
        } else {
            if (ActivityUtils.isActivityAlive(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, UserCenterActivity.class);
                activity.startActivity(intent);
            }
            StatsReporter.onEvent(new String[]{});
        }

        // The menu indicator preference is cleared on every call, whichever branch ran.
        PreferenceUtils.putBoolean(Browser.getApplication(), "isshowmenuindicator", false);
    }

    void onBookmarkClick(View v) {
        // Only a CheckableImageView carries a checked state; its current value is passed to
        // applyNoImageMode.
        if (v != null && v instanceof CheckableImageView) {
            MenuActions.applyNoImageMode(((CheckableImageView) v).isChecked());
        }
    }

    void onHomeClick() {
        MenuActions.refreshHomepage();
    }

    void toggleFullMode() {
        SharedPreferences prefer = PreferenceUtils.getPreferences(Browser.getApplication());
        //判断页面当前是否是全屏状态，如果是的话，则退出全屏。
        if(prefer.getBoolean("full_mode",false)) {

            // Both keys are flipped together to the new state and written with commit, so they are
            // stored before the toast appears. For example, a stored full_mode of true sets both
            // keys to false.
            prefer.edit().putBoolean("full_mode_manually", false).commit();

            prefer.edit().putBoolean("full_mode",false).commit();
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.full_model_close) , Toast.LENGTH_SHORT).show();

        } else {

            prefer.edit().putBoolean("full_mode_manually", true).commit();

            prefer.edit().putBoolean("full_mode",true).commit();
            CustomToast.makeToast(activity.getApplication().getString(R.string.full_model_open), Toast.LENGTH_SHORT).show();
        }
        StatsReporter.onEvent(new String[]{});
    }

    void onShareClick(View view) {
        MenuActions.toggleNoTraceMode();
    }

    void openMenuAd() {
        // Requires a non-empty ad URL. The homepage listener is notified only if it is registered,
        // but the host history and stats updates run either way.
        if (hasAdUrl(menuAd)) {
            HomePageListener homePageListener =
                ServiceRegistry.getInstance().getService(
                    "BrowserActivity_Homepage",
                    HomePageListener.class);
            if (homePageListener != null) {
                homePageListener.onItemChanged(menuAd.menuAd.data.url , 0);
            }
            HostHistory.setSingleHost(menuAd.menuAd.data.url);
            StatsReporter.onEvent(new String[]{});
        }
    }

    void reloadPage() {
        BrowserView browserView = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        if (browserView != null) {
            browserView.hideToolbar();
        }
        StatsReporter.onEvent(new String[]{});
    }

    void onSettingsClick() {
        MenuActions.openSettings(activity);
        scheduleHide();
    }

    void toggleVideoFullscreen() {
        StatsReporter.onEvent(new String[]{});
        TabController tabController = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        if (tabController == null) {
            return;
        }
        PageView pageView = tabController.getCurrentPage();
        if (pageView != null) {
            // A blank page is recycled instead of reloaded; otherwise getUrl2 is loaded again into
            // the same page with the argument 10.
            if (pageView.isBlank()) {
                pageView.recycle();
                return;
            }
            tabController.loadUrl(pageView, pageView.getUrl2(), 10);
        }
    }

    void onBackClick() {
        MenuActions.openExtraPage(activity);
    }

    void resetWebState() {
        BrowserView browserView = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        // The title reset and the stats event happen only when the browser view service is
        // registered.
        if (browserView != null) {
            browserView.setTitle(null);
            StatsReporter.onEvent(new String[]{});
        }
    }

    void onNewTab() {
        MenuActions.openDownloads(activity);
    }

    void onHistoryClick() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        MenuActions.openHistoryAndFavorites(activity);
    }

    void onAddBookmark() {
        MenuActions.showWipeDataDialog(activity);
    }

    void hideStatusBar() {
        // Full-screen is applied only to an activity that is not finishing, on a device without a
        // navigation bar.
        if (activity != null && !activity.isFinishing() && !ActivityUtils.hasNavigationBar()) {
            ScreenUtils.applyFullScreen(activity);
        }
    }

    /**
     * Unregisters the listener and releases the menu view.
     */
    public void release() {
        // Without this call, the WebConfig singleton keeps imageModeListener, and through it this
        // controller and its activity.
        WebConfig.getInstance().removeListener(imageModeListener);
        menuView.release();
    }

    // Hides the menu layout once the delayed hide message arrives
    private final Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Visibility is checked when the message arrives, not when it was scheduled.
            if (ActivityUtils.isActivityAlive(activity) && menuView != null && menuView.getMenuLayout() != null) {
                if (menuView.getMenuLayout().getVisibility() == View.VISIBLE) {
                    menuView.getMenuLayout().setVisibility(View.INVISIBLE);
                    if (popupContainer != null) {
                        popupContainer.removeAllViews();
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Showing the ad needs only an image; a click action also needs a URL, which hasAdUrl checks.
     */
    private boolean isMenuAdAvailable(WeatherADNetDataBean ad) {
        return hasAdImage(ad);
    }

    private boolean hasAdImage(WeatherADNetDataBean ad) {
        return ad != null && ad.menuAd != null && ad.menuAd.data != null
                && !TextUtils.isEmpty(ad.menuAd.data.img);
    }

    private boolean hasAdUrl(WeatherADNetDataBean ad) {
        return ad != null && ad.menuAd != null && ad.menuAd.data != null
                && !TextUtils.isEmpty(ad.menuAd.data.url);
    }

    /**
     * 添加菜单栏可见性事件
     *
     */
    public void setVisibilityListener(MenuVisibilityListener listener) {
        // Replaces any previous listener; passing null stops notifications.
        this.visibilityListener = listener;
    }

    /**
     * Receives true at the end of show2's refresh steps and false from both hide paths.
     */
    public interface MenuVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
