/*
 * Hosts the task-center H5 page in a bridge WebView and keeps it supplied with native task data.
 * newInstance stores the local HTML path, the remote URL and two login flags in the arguments.
 * bindViews reads the flags back and registers with the event bus, the task-center manager and the
 * WebConfig "tag_nopic" listener; onReleaseResources removes the same three registrations. The
 * TaskCenterViewBridge is asked to load tasks when the page finishes loading, is shown, or becomes
 * visible. Task lists, tool-status changes and login events are pushed back to the page through
 * callJsMethod.
 */
package com.veltetor.homepages;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.account.userinfo.UserInfoLoader;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.ui.callback.LogoutCallback;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.compats.plugin.PluginInfo;
import com.veltetor.jsbridge.BaseBridgeWebViewFragment;
import com.veltetor.jsbridge.CommonBridgeHandler;
import com.veltetor.jsbridge.NativeBridge;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.TaskCenterListener;
import com.veltetor.starunion.taskcenterh5.TaskCenterBridgeHandler;
import com.veltetor.starunion.taskcenterh5.TaskCenterBridgeHandlerImpl;
import com.veltetor.starunion.taskcenterh5.TaskCenterViewBridge;
import com.veltetor.starunion.taskcenterh5.TaskCenterViewCallback;
import com.veltetor.starunion.userguide.StarGuideManager;
import com.veltetor.utils.eventmodel.ValueEvent;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterWebFragment extends BaseBridgeWebViewFragment implements LogoutCallback,
        TaskCenterListener,
        TaskCenterViewCallback {
    /**
     * Set only in createBridge, and only when the activity is available; otherwise it stays null,
     * which is why every use checks it first.
     */
    private TaskCenterViewBridge taskCenterBridge;

    private FrameLayout mContentFrame;
    /**
     * Filled from the arguments in bindViews or by setLoginFlags. fromLogin decides whether the
     * user guide is reactivated, and fromDeepLink decides whether a login is attempted when the
     * fragment becomes visible.
     */
    private boolean fromLogin;
    private boolean fromDeepLink;

    /**
     * A URL that TextUtils.isEmpty reports as null or empty is left out of the bundle, so readers
     * find the key absent rather than blank.
     */
    public static TaskCenterWebFragment newInstance(boolean fromLogin, boolean fromDeepLink) {
        Bundle args = new Bundle();
        String localUrl = TaskCenterResManager.getInstance().getHtmlPath();
        String remoteUrl = TaskCenterResManager.getInstance().getRemoteUrl();
        if (!TextUtils.isEmpty(localUrl)) {
            args.putString("local_url", localUrl);
        }
        if (!TextUtils.isEmpty(remoteUrl)) {
            args.putString("remote_url", remoteUrl);
        }
        args.putBoolean("args_key_is_from_deepLink", fromDeepLink);
        args.putBoolean("args_key_is_from_login", fromLogin);
        TaskCenterWebFragment webFragment = new TaskCenterWebFragment();
        webFragment.setArguments(args);
        return webFragment;
    }


    @Override
    protected String getLocalUrl() {
        return TaskCenterResManager.getInstance().getHtmlPath();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
    }

    @Override
    protected void refreshPage() {
        super.refreshPage();
    }

    @Override
    public void onPageFinish() {
        super.onPageFinish();
        // Tasks are requested only after the base class has finished its page handling; with no
        // task bridge this step is skipped.
        if (taskCenterBridge != null) {
            taskCenterBridge.loadTasks();
        }
    }

    @Override
    protected void onPageSlideChanged(boolean isSlideFace) {
        JSONObject param = new JSONObject();
        // Sends the slide state under "isNight" to the same JS method that toolStatusListener
        // uses.
        param.put("isNight", isSlideFace);
        callJsMethod("jsx_notifyToolStutasChanged", param);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // The activity's root content frame; it stays null when the fragment has no activity.
            mContentFrame = (FrameLayout) decorView.findViewById(android.R.id.content);
        }


        // Values from the arguments replace any flags set earlier through setLoginFlags, provided
        // arguments exist.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromDeepLink = arguments.getBoolean("args_key_is_from_deepLink");
            fromLogin = arguments.getBoolean("args_key_is_from_login");
        }
        // Registration happens on every bindViews call, and onReleaseResources undoes each of the
        // three registrations.
        onViewReady();
    }


    @Override
    protected NativeBridge createBridge() {
        FragmentActivity activity = getActivity();
        // When the activity is unavailable, the base bridge is used instead and taskCenterBridge
        // stays null, so task loading becomes a no-op.
        if (ActivityUtils.isAvailable(activity)) {
            taskCenterBridge = new TaskCenterViewBridge(this, activity, this);
            return taskCenterBridge;
        }
        return super.createBridge();
    }

    protected void onViewReady() {
        BusProvider.getInstance().register(this);
        StarTaskCenterManager.getInstance().addListener(this);
        WebConfig.getInstance().addListener("tag_nopic", toolStatusListener);
    }

    @Override
    protected void onShowPage() {
        super.onShowPage();
        // Tasks are loaded on show only when the fragment is actually visible.
        if (isVisible() && taskCenterBridge != null) {
            taskCenterBridge.loadTasks();
        }
    }

    @Override
    protected void notifyVisibility(boolean isVisible) {
        super.notifyVisibility(isVisible);
        if (isVisible && taskCenterBridge != null) {
            taskCenterBridge.loadTasks();
        }
        // Each time the fragment becomes visible, the deep-link login and the user guide are
        // checked again; becoming hidden only reaches super.
        if (isVisible) {
            handleDeepLinkLogin();
            showUserGuide();
        }
    }

    @Override
    protected void onReleaseResources() {
        BusProvider.getInstance().unregister(this);
        StarTaskCenterManager.getInstance().removeListener(this);
        WebConfig.getInstance().removeListener("tag_nopic", toolStatusListener);
    }

    @Override
    protected BrowserBridgeWebView createWebView() {
        BrowserBridgeWebView webView = super.createWebView();
        return webView;
    }

    @Override
    protected CommonBridgeHandler createJsRequestHandler() {
        // Wraps whatever taskCenterBridge holds at this point, which is null if createBridge has
        // not run yet or used the fallback.
        return new TaskCenterBridgeHandler(new TaskCenterBridgeHandlerImpl(taskCenterBridge));
    }

    private boolean isFragmentAdded() {
        return isAdded();
    }

    public void setLoginFlags(boolean fromLogin, boolean fromDeepLink) {
        this.fromLogin = fromLogin;
        this.fromDeepLink = fromDeepLink;
    }

    /**
     * Registered under "tag_nopic" in onViewReady; it forwards the new boolean to the page through
     * jsx_notifyToolStutasChanged.
     */
    WebConfig.ConfigChangeListener toolStatusListener = new WebConfig.ConfigChangeListener() {
        @Override
        public void onConfigChanged(Boolean isShowPic) {
            JSONObject param = new JSONObject();
            param.put("", isShowPic);
            callJsMethod("jsx_notifyToolStutasChanged", param);
        }
    };


    /**
     * Runs only when fromDeepLink is set. Example: with a stored cookie, no logged-in account and
     * the preference unset, user info is loaded with this fragment as the callback. With no
     * cookie, or an account already logged in, the code falls to loginIfAllowed instead, and only
     * while the activity is available.
     */
    private void handleDeepLinkLogin() {
        if (fromDeepLink) {
            boolean HAS_REQUESTED_USER_INFO_FLAGS = PreferenceUtils.getBoolean
                    (Browser.getApplication(), "flag_request_user_info", false);
            // The stored preference negated, so this is true when "flag_request_user_info" is
            // false or missing.
            boolean HAS_REQUESTED_USER_INFO = !HAS_REQUESTED_USER_INFO_FLAGS;
            if (!TextUtils.isEmpty(AccountManager.getInstance().getUserCookie()) && !AccountManager
                    .getInstance().isLogined() && HAS_REQUESTED_USER_INFO) {
                UserInfoLoader.loadUserInfo(this);
            } else {
                if (ActivityUtils.isAvailable(getActivity())) {
                    UserCenterManager.getInstance().loginIfAllowed(fromDeepLink, new
                            UserCenterLoginCallBack("ld_login_fromDeeplink"));
                }

            }

        }
    }

    private void showUserGuide() {
        // For a logged-in user the guide is first deactivated and then reactivated only when
        // fromLogin is set, so it ends active only for a login entry. For a logged-out user the
        // guide state is left unchanged.
        if (AccountManager.getInstance().isLogined()) {
            StarGuideManager.getInstance().deactivate();
            if (fromLogin) {
                StarGuideManager.getInstance().activate();
            }
        }
    }


    @Override
    public boolean isWebViewVisible() {
        if (webView != null) {
            Rect r = new Rect();
            // Requires part of the WebView to be on screen according to getGlobalVisibleRect, and
            // the error page container not shown; with no WebView the result is false.
            boolean isVisible = webView.getGlobalVisibleRect(r) && !errorPageContainer.isShown();
            return isVisible;
        }

        return false;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        if (!isFragmentAdded()) {
            return;
        }

    }

    @Override
    public void onTasksLoaded() {

    }

    @Override
    public void onTasksRefreshed() {
        // Refreshes are pushed only while the fragment is added to its activity.
        if (!isFragmentAdded()) {
            return;
        }

        if (taskCenterBridge != null) {
            taskCenterBridge.refreshTasks();
        }
    }

    @Override
    public void onFrozenChanged() {

    }

    /**
     * A null list is treated as empty, and null entries or entries without extras are skipped.
     * Example: three entries, one null and one lacking extras, send a taskList of one object. An
     * empty list still calls JS, with an empty array.
     */
    @Override
    public void updateTasks(List<PluginInfo> taskList) {
        if (!isFragmentAdded()) {
            return;
        }

        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        com.alibaba.fastjson.JSONArray taskJsonArray = new com.alibaba.fastjson.JSONArray();
        for (PluginInfo info : taskList) {
            if (info != null) {
                JSONObject extras = info.getExtras();
                if (extras != null) {
                    taskJsonArray.add(extras);
                }
            }
        }

        JSONObject param = new JSONObject();
        param.put("taskList", taskJsonArray);
        callJsMethod("jsx_notifyHighAmountTaskInfoChanged", param);

    }

    @Override
    public void onTaskProgressChanged() {

    }


    @Override
    public void loadTasks() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public boolean isAlive() {
        // Reports whether the fragment is currently added to an activity.
        return isFragmentAdded();
    }

    @Subscribe
    public void handleLoginEvent(ValueEvent event) {
        if (!ActivityUtils.isAvailable(this)) {
            return;
        }
        if (event == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        sendInitPage();
        sendLoginState();
    }

}
