/*
 * Hosts the web-based "my menu" page in a JS-bridge web view, preferring a local offline HTML file
 * and falling back to a remote URL when that file fails to load. Native state changes (no-image
 * mode, multi-window hint, update and feedback hints, download hint, tab count, night mode) are
 * pushed to the page as small JSON objects through jsx_notifyToolStutasChanged. Tool clicks coming
 * back from the page are turned into native MenuActions calls by handleToolClick. Config
 * listeners, observers and bus registration are added in onCreateView and removed in
 * onDestroyView. A two-step red-packet login flow sets loginRedBagState in a login callback and
 * consumes it on a later MarkerEvent.
 */
package com.veltetor.homepages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.jsbridge.BaseBridgeWebViewFragment;
import com.veltetor.jsbridge.CommonBridgeHandler;
import com.veltetor.jsbridge.JsBridgeMethods;
import com.veltetor.jsbridge.NativeBridge;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.menu.MenuActions;
import com.veltetor.minepage.MinePageBridge;
import com.veltetor.minepage.MinePageBridgeDispatcher;
import com.veltetor.minepage.MinePageBridgeImpl;
import com.veltetor.minepage.MinePageView;
import com.veltetor.minepage.bean.JsToolClickParamModel;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.update.FeedBackHintManager;
import com.veltetor.update.UpdateHintManager;
import com.veltetor.utils.FirstLaunchHelper;
import com.veltetor.utils.eventmodel.MarkerEvent;
import com.veltetor.utils.eventmodel.PlaceholderEvent;
import com.veltetor.utils.eventmodel.ValueEvent;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.squareup.otto.Subscribe;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class MyMenuWebFragment extends BaseBridgeWebViewFragment implements MinePageView, Observer {
    /**
     * Set while a delayed remote retry is pending, so repeated errors of that kind schedule only
     * one retry.
     */
    private boolean isZipRetrying = false;
    /**
     * 0 means no pending red-packet login. 1 is set by the onLoginInRedPacket callback and is
     * reset to 0 when onRedPacketLoginEvent consumes it.
     */
    private int loginRedBagState = 0;
    /**
     * Replaced by both bindViews and createBridge; createHandlerFactory wraps whichever instance
     * is stored when it is called.
     */
    private MinePageBridge minePresenter;
    /**
     * Sends the new no-picture setting to the page as {"isSmartNoPic": value}.
     */
    WebConfig.OnConfigChangeListener noPicListener = new WebConfig.OnConfigChangeListener() {
        @Override // com.veltetor.webframe.WebConfig.OnConfigChangeListener
        public void onConfigChanged(Boolean bool) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("isSmartNoPic", bool);
            MyMenuWebFragment.this.callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
        }
    };
    /**
     * A multi-window config change resends the window-hint flag through onTasksLoaded.
     */
    private WebConfig.OnConfigChangeListener multiWindowListener = new WebConfig.OnConfigChangeListener() {
        @Override // com.veltetor.webframe.WebConfig.OnConfigChangeListener
        public void onConfigChanged(Boolean bool) {
            MyMenuWebFragment.this.onTasksLoaded();
        }
    };

    /**
     * Uses the offline resource's current HTML path and remote URL as the two addresses.
     */
    public static MyMenuWebFragment newInstance() {
        return newInstance(OfflineWebResource.getInstance().getHtmlPath(), OfflineWebResource.getInstance().getRemoteUrl());
    }

    public static MyMenuWebFragment newInstance(String str, String str2) {
        Bundle bundle = new Bundle();
        // Null or empty addresses are left out of the bundle, so the key is absent rather than
        // holding an empty value.
        if (!TextUtils.isEmpty(str)) {
            bundle.putString("local_url", str);
        }
        if (!TextUtils.isEmpty(str2)) {
            bundle.putString("remote_url", str2);
        }
        MyMenuWebFragment myMenuWebFragment = new MyMenuWebFragment();
        myMenuWebFragment.setArguments(bundle);
        return myMenuWebFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // These tags must match the ones passed to removeListener in onDestroyView, or the
        // listeners outlive the view.
        WebConfig.getInstance().addListener("tag_nopic", this.noPicListener);
        WebConfig.getInstance().addListener("tag_muti_window", this.multiWindowListener);
        UpdateHintManager.getInstance().addObserver(this);
        FeedBackHintManager.getInstance().addObserver(this);
        BusProvider.getInstance().register(this);
        // Runs before the base view is created; it only touches preferences.
        onTaskProgressChanged();
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    // Moves the stored red package show time to the key used by this page.
    private void onTaskProgressChanged() {
        long j;
        // A stored 0 counts as "nothing stored". Only on first launch is a non-zero long such as
        // 12345 rewritten as the string "12345" under the new key, after which the old key is
        // removed.
        if (FirstLaunchHelper.isFirstLaunch() && (j = PreferenceUtils.getLong(Browser.getApplication(), "star_red_package_last_show_time", 0L)) != 0) {
            PreferenceUtils.putString(Browser.getApplication(), "my_menu_star_red_package_last_show_time", "" + j);
            PreferenceUtils.remove(Browser.getApplication(), "star_red_package_last_show_time");
        }
    }

    @Override // com.veltetor.base.BaseFragment
    public void onDestroyView() {
        // Undoes each registration made in onCreateView before the base class tears down the view.
        WebConfig.getInstance().removeListener("tag_nopic", this.noPicListener);
        WebConfig.getInstance().removeListener("tag_muti_window", this.multiWindowListener);
        UpdateHintManager.getInstance().deleteObserver(this);
        FeedBackHintManager.getInstance().deleteObserver(this);
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected String getLocalUrl() {
        // Always the offline resource's current path, whatever local_url was passed in the
        // arguments.
        return OfflineWebResource.getInstance().getHtmlPath();
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected void loadContent() {
        super.loadContent();
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected void refreshPage() {
        super.refreshPage();
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    public void onError(int i) {
        // Error code -14 takes the retry path. The first such error schedules a single run 300 ms
        // later, and further -14 errors before that run are ignored.
        if (i == -14) {
            if (!this.isZipRetrying) {
                this.isZipRetrying = true;
                this.handler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // The flag is cleared first, so a later failure can schedule a new retry.
                        MyMenuWebFragment.this.isZipRetrying = false;
                        StatsReporter.onEvent("local_zip_load_fail");
                        // The remote page is loaded only when a remote URL exists, the network is
                        // available and the fragment is still added.
                        if (!TextUtils.isEmpty(MyMenuWebFragment.this.remoteUrl) && NetworkUtils2.isNetworkAvailable(Browser.getApplication()) && MyMenuWebFragment.this.isAdded()) {
                            MyMenuWebFragment.this.loadUrl(MyMenuWebFragment.this.remoteUrl);
                        }
                    }
                }, 300);
            }
            return;
        }
        // Any other error is absorbed whenever a local URL is set; the base class handles errors
        // only when getLocalUrl returns an empty value.
        if (!TextUtils.isEmpty(getLocalUrl())) {
            return;
        }
        super.onError(i);
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected void onPageSlideChanged(boolean z) {
        // Sends {"isNight": z} only while the fragment is alive.
        if (ActivityUtils.isFragmentAlive(this)) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("isNight", Boolean.valueOf(z));
            callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
        }
    }

    protected void onViewReady() {
        BusProvider.getInstance().register(this);
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected void onReleaseResources() {
        BusProvider.getInstance().unregister(this);
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected BrowserBridgeWebView createWebView() {
        // Reuses the web view held by HomeWebViewManager when it has one; otherwise the base class
        // builds a new one.
        BrowserBridgeWebView webView = HomeWebViewManager.getInstance().getWebView();
        return webView != null ? webView : super.createWebView();
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected JsBridgeMethods createHandlerFactory() {
        return new MinePageBridgeImpl(this.minePresenter);
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected void bindViews() {
        super.bindViews();
        this.minePresenter = new MinePageBridge(this, this);
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected NativeBridge createBridge() {
        // The bridge returned is the same object stored in minePresenter, so later
        // createHandlerFactory calls wrap this bridge.
        this.minePresenter = new MinePageBridge(this, this);
        return this.minePresenter;
    }

    @Override // com.veltetor.jsbridge.BaseBridgeWebViewFragment
    protected CommonBridgeHandler createJsRequestHandler() {
        // The cast holds because createHandlerFactory always builds a MinePageBridgeImpl.
        return new MinePageBridgeDispatcher((MinePageBridgeImpl) createHandlerFactory());
    }

    @Override // com.veltetor.minepage.MinePageView
    public void handleToolClick(JsToolClickParamModel jsToolClickParamModel) {
        // A null model, an empty toolType or a dead fragment or activity leaves the click
        // unhandled.
        if (jsToolClickParamModel != null && !TextUtils.isEmpty(jsToolClickParamModel.toolType) && ActivityUtils.isFragmentAlive(this)) {
            FragmentActivity activity = getActivity();
            if (activity != null && ActivityUtils.isActivityAlive(activity)) {
                // toolType maps to actions: "0" settings, "1" history and favorites, "2" applies
                // the inverse of the current no-image mode, "3" toggles no-image mode, "4" toggles
                // no-trace mode, "5" downloads, "6" the wipe-data dialog, "7" a homepage refresh,
                // "8" the extra page. Any other value does nothing.
                if (!TextUtils.equals(jsToolClickParamModel.toolType, "0")) {
                    if (!TextUtils.equals(jsToolClickParamModel.toolType, "1")) {
                        if (!TextUtils.equals(jsToolClickParamModel.toolType, "2")) {
                            if (!TextUtils.equals(jsToolClickParamModel.toolType, "3")) {
                                if (!TextUtils.equals(jsToolClickParamModel.toolType, "4")) {
                                    if (!TextUtils.equals(jsToolClickParamModel.toolType, "5")) {
                                        if (!TextUtils.equals(jsToolClickParamModel.toolType, "6")) {
                                            if (!TextUtils.equals(jsToolClickParamModel.toolType, "7")) {
                                                if (TextUtils.equals(jsToolClickParamModel.toolType, "8")) {
                                                    MenuActions.openExtraPage(activity);
                                                }
                                            } else {
                                                MenuActions.refreshHomepage();
                                                WebConfig.getInstance().onHomepageRefreshed();
                                            }
                                        } else {
                                            MenuActions.showWipeDataDialog(activity);
                                        }
                                    } else {
                                        MenuActions.openDownloads(activity);
                                    }
                                } else {
                                    MenuActions.toggleNoTraceMode();
                                    JSONObject jSONObject = new JSONObject();
                                    // The state is read after the toggle, so the page receives the
                                    // new mode.
                                    jSONObject.put("isNonTraceMode", Boolean.valueOf(WebConfig.getInstance().isNonTraceMode()));
                                    callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
                                }
                            } else {
                                MenuActions.toggleNoImageMode();
                            }
                        } else {
                            MenuActions.applyNoImageMode(!WebConfig.getInstance().isNoImageMode());
                        }
                    } else {
                        MenuActions.openHistoryAndFavorites(activity);
                    }
                } else {
                    MenuActions.openSettings(activity);
                }
            }
        }
    }

    @Override // com.veltetor.minepage.MinePageView
    public void onMenuStatusRefresh() {
        // Resends the download-hint flag to the page.
        onFrozenChanged();
    }

    @Override // com.veltetor.minepage.MinePageView
    public boolean isLoggedIn() {
        // The result is whether the fragment is currently added to an activity.
        return isAdded();
    }

    @Override // com.veltetor.minepage.MinePageView
    public void onLoginInRedPacket() {
        // The callback holds only a weak reference, so a pending login does not keep the fragment
        // alive.
        final WeakReference weakReference = new WeakReference(this);
        UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_redBag") {
            @Override // com.veltetor.login.UserCenterLoginCallBack
            protected void onLoginComplete(String str, User user, int i) {
                super.onLoginComplete(str, user, i);
                if (weakReference != null) {
                    MyMenuWebFragment myMenuWebFragment = (MyMenuWebFragment) weakReference.get();
                    // The state is recorded only if the fragment is still alive when the login
                    // completes.
                    if (ActivityUtils.isFragmentAlive(myMenuWebFragment)) {
                        myMenuWebFragment.loginRedBagState = 1;
                    }
                }
            }
        });
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        // Called by UpdateHintManager and FeedBackHintManager; any notification resends the
        // setting-hint flag, whatever the arguments are.
        if (ActivityUtils.isFragmentAlive(this)) {
            onTasksRefreshed();
        }
    }

    void onTasksRefreshed() {
        boolean settingHint = WebConfig.getInstance().hasSettingHint();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("isSettingHint", Boolean.valueOf(settingHint));
        callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
    }

    void onFrozenChanged() {
        if (ActivityUtils.isFragmentAlive(this)) {
            boolean downloadHint = WebConfig.getInstance().hasDownloadHint();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("isDownloadHint", Boolean.valueOf(downloadHint));
            callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
        }
    }

    protected void onTasksLoaded() {
        if (ActivityUtils.isFragmentAlive(this)) {
            // isWindowHint is true while the multi-window hint has not yet been shown.
            boolean z = !WebConfig.getInstance().isMultiWindowHintShown();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("isWindowHint", Boolean.valueOf(z));
            callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
        }
    }

    @Subscribe
    public void handleLoginEvent(ValueEvent valueEvent) {
        // Acts only while the fragment is visible; it then resends the initial page data and the
        // login state.
        if (ActivityUtils.isFragmentAlive(this) && valueEvent != null && isVisible()) {
            sendInitPage();
            sendLoginState();
        }
    }

    @Subscribe
    public void onTabCountChangeEvent(PlaceholderEvent placeholderEvent) {
        int tabCount;
        if (ActivityUtils.isFragmentAlive(this) && placeholderEvent != null) {
            // When no tab controller is registered, the count falls back to 1.
            TabController tabController = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
            if (tabController != null) {
                tabCount = tabController.getTabCount();
            } else {
                tabCount = 1;
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("getTabNum", Integer.valueOf(tabCount));
            callJsMethod("jsx_notifyToolStutasChanged", jSONObject);
        }
    }

    @Subscribe
    public void onRedPacketLoginEvent(MarkerEvent markerEvent) {
        if (ActivityUtils.isFragmentAlive(this) && markerEvent != null) {
            int i = this.loginRedBagState;
            int i2 = 1;
            // Acts only after a red-packet login has completed; resetting the state to 0 makes
            // each such login show the packet at most once.
            if (i == 1) {
                this.loginRedBagState = 0;
                StarSwitchBean.DataBean.FloatWindowSwitchBean switchBean = StarSwitchUtils.getFloatWindowSwitch();
                // With no switch data, the state is still reset but nothing is sent to the page.
                if (switchBean != null) {
                    String str = switchBean.loginGetGoldImg;
                    // A user whose state is on gets loginGetGoldImg with type 1; otherwise the
                    // guide image is sent with type 2.
                    if (!StarTaskCenterManager.getInstance().isUserStateOn()) {
                        str = switchBean.loginGetGoldGuideImg;
                        i2 = 2;
                    }
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("imgUrl", str);
                    jSONObject.put("type", Integer.valueOf(i2));
                    callJsMethod("jsx_notifyShowReceivePacket", jSONObject);
                }
            }
        }
    }
}
