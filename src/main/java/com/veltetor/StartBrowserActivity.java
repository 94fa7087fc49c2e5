/*
 * Launch screen that gets privacy consent and runtime permissions before entering the app, then
 * forwards the launching intent to the right screen and finishes. onCreate starts a chain: the
 * privacy check, the permission request, post-permission setup, an optional user-agreement dialog
 * and finally goBrowserActivity. OEM and unnamed flavors skip the privacy dialog. Every other
 * flavor must reach the dialog's agreed callback. Consent and permission outcomes go into static
 * fields of PermissionState. Startup continues whether permissions are granted or refused; only a
 * disagree click or a dialog error ends the activity without entering.
 */
package com.veltetor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.deeplink.DeeplinkRouter;
import com.veltetor.epermission.PermissionState;
import com.veltetor.push.NewsPushIntentHandler;
import com.veltetor.push.PushManager;
import com.veltetor.switchlist.SwitchListManager;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.FirstLaunchHelper;
import com.veltetor.utils.UserAgreementDialog;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.mobile2345.permissionsdk.callback.PrivacyDialogCallback;
import com.we.sdk.SkyPermissionSettings;

public class StartBrowserActivity extends FragmentActivity {

    /**
     * Created in showWelcomeThenEnter; its agreed listener is the route into goBrowserActivity
     * when agreement is needed.
     */
    private UserAgreementDialog welcomeHelper;

    /**
     * Boxed, so it stays null for the flavors that never call isShowWelcome; goBrowserActivity
     * still writes it into the extras.
     */
    private Boolean showWelcome;
    /**
     * Stays null unless showImmersionBar ran on a release above KitKat; onDestroy checks for null.
     */
    private ImmersionBar immersionBar;

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onPause(this);
    }

    /**
     * Saves nothing, not even the superclass's state; the lint suppression covers the missing
     * super call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole startup chain begins here on every creation of the activity.
        checkPrivacyAgreement();
    }

    private void checkPrivacyAgreement() {
        // These flavors count consent as already given. They skip Browser.initCommon, which only
        // the dialog's agreed callback calls, and go straight to permissions.
        if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor()) {
            PermissionState.privacyAgreed = true;
            LogUtils.debug("initBrowser", "initBrowser from OEM");
            requestSystemPermissions();
            StatsReporter.reportEvent(new String[]{"startpage_exposure"});
            return;
        }
        PermissionState.showPrivacyDialog(this,
                new PrivacyDialogCallback() {

                    @Override
                    public void onAgreeClick() {
                        // Only logs; startup continues from onPrivacyAndProtocolAgreed instead.
                        LogUtils.debug("privacy_log", "onAgreeClick");
                    }

                    @Override
                    public void onDisagreeClick() {
                        // Refusing consent ends the launch screen without starting anything else.
                        finish();
                        LogUtils.debug("privacy_log", "onDisagreeClick");
                    }

                    @Override
                    public void onPrivacyPolicyClick() {
                        LogUtils.debug("privacy_log", "onPrivacyPolicyClick");
                    }

                    @Override
                    public void onUserProtocolClick() {
                        LogUtils.debug("privacy_log", "onUserProtocolClick");
                    }

                    @Override
                    public void onPrivacyAndProtocolAgreed() {
                        LogUtils.debug("privacy_log", "onPrivacyAndProtocolAgreed");
                        LogUtils.debug("initBrowser", "initBrowser from privacyAgreed");
                        // Runs shared initialisation before the exposure report and the permission
                        // request.
                        Browser.initCommon(Browser.getApplication());

                        StatsReporter.reportEvent(new String[]{"startpage_exposure"});
                        requestSystemPermissions();
                    }

                    @Override
                    public void onError() {
                        LogUtils.debug("privacy_log", "onError");
                        finish();
                    }
                });
    }

    private void requestSystemPermissions() {
        SkyPermissionSettings.setPermissionAppList(false);
        // The trailing flag is true only when the equipment permission switch is on and this is
        // not the first open as default browser.
        BrowserPermissions.requestWithCallback(this, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                // Success records both granted and checked; failure records only checked, so
                // granted keeps its previous value there.
                PermissionState.granted = true;
                PermissionState.permissionChecked = true;
                initAfterPermission();
                SkyPermissionSettings.setPermissionStorage(true);
                SkyPermissionSettings.setPermissionReadDeviceID(true);

            }

            @Override
            public void onPermissionFail() {
                // Sky 传入信息
                SkyPermissionSettings.setPermissionStorage(false);
                SkyPermissionSettings.setPermissionReadDeviceID(false);
                PermissionState.permissionChecked = true;
                // A refusal still continues startup, with the SDK told that storage and device ID
                // are not permitted.
                initAfterPermission();
            }
        }, SwitchListManager.isEquipmentPermissionOn() && !FirstLaunchHelper.isFirstOpenDefaultBrowser());
    }

    private void initAfterPermission() {
        // Push starts only when no push ID is stored yet and the flavor enables the feature.
        if (TextUtils.isEmpty(PushManager.getPushRedId2()) && BrowserFlavor.isFeatureEnabled()) {
            PushManager.initPushSdk(Browser.getApplication());
        }

        // After an abnormal exit an event is reported; otherwise the exit status is set to 2.
        if (!AppUtils.isNormalExit()) {
            StatsReporter.reportEvent(new String[]{"\u7814\u53d1_\u624b\u6d4f\u975e\u6b63\u5e38\u9000\u51fa"});
        } else {
            AppUtils.setExitStatus(2);
        }
        if (BrowserFlavor.isDaohangFlavor() || BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isJsBrowser()) {
            //这些渠道不判断欢迎页
            showWelcomeThenEnter();
        } else {
            // isShowWelcome returns false in this class, so the window setup below only runs if a
            // subclass overrides it.
            showWelcome = isShowWelcome();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && showWelcome) {
                ScreenUtils.setupWindow(this);
            }
            showWelcomeThenEnter();
        }
    }

    public void showImmersionBar() {
        // On KitKat and earlier no bar is set up and the field stays null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            immersionBar = ImmersionBar.with(this);
            immersionBar.keyboardMode(0);
            immersionBar.statusBarDarkFont(true, 0.2f);
            immersionBar.transparentNavigationBar();
            immersionBar.init();
        }
    }

    private void showWelcomeThenEnter() {
        // The listener is registered either way; it only fires when the dialog is shown and
        // accepted.
        welcomeHelper = new UserAgreementDialog(new UserAgreementDialog.OnAgreedListener() {
            @Override
            public void onAgreed() {
                goBrowserActivity();
            }
        });
        if (!UserAgreementDialog.isUserAgreementNeeded()) {
            goBrowserActivity();
        } else {
            welcomeHelper.showAgreementDialog(this);
        }
    }

    public void goBrowserActivity() {
        Intent intent = getIntent();
        // Routes by priority: deeplinks, then news push intents, then the local video action, and
        // otherwise BrowserActivity.
        if (DeeplinkRouter.isDeeplinkIntent(intent)) {
            DeeplinkRouter.route(this, intent);
        } else if (NewsPushIntentHandler.isNewsPushIntent(intent)) {
            NewsPushIntentHandler.handleIntent(this, intent);
        } else if (intent != null && "local_video_player".equals(intent.getAction())) {
            // Reuses the launching intent, retargeted, so its action, data and extras reach the
            // player.
            intent.setClass(this, VideoPlayerForBrowserActivity.class);
            startActivity(intent);
        } else {
            if (intent == null) {
                intent = new Intent(this, BrowserActivity.class);
            } else {
                intent.setClass(this, BrowserActivity.class);
            }
            // May rewrite the intent's data before BrowserActivity receives it.
            handleTargetUrl(intent);

            intent.putExtra("key_show_welcome_page_v10_1", showWelcome);

            startActivity(intent);
        }

        // Every branch ends here with a fade-out and finish, so this screen never stays in the
        // back stack.
        overridePendingTransition(0, R.anim.fake_alpha_out);
        finish();
    }

    // 从第三方跳转到浏览器，带targeurladdress参数
    private void handleTargetUrl(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only VIEW intents can carry a target address.
        if (!intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }

        Uri uri = intent.getData();

        if (uri != null) {

            String targeUrl = null;
            try {
                // getQueryParameter throws on opaque URIs, so the exception is caught and the
                // target stays null.
                targeUrl = uri.getQueryParameter("targeurladdress");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(targeUrl)) {
                StatsReporter.reportClick(new String[]{});
                // A value of the form X + "targeurladdress=" + Y, where X contains the checked
                // marker, is reduced to Y. A value with two or more occurrences splits into more
                // parts and is kept whole.
                String[] urls = targeUrl.split("targeurladdress=");
                if (urls.length == 2 && urls[0].contains("browser2345")) {
                    targeUrl = urls[1];
                }

                // Puts the target into the intent twice, as its data URI and as the "urlAddress"
                // extra.
                intent.setData(Uri.parse(targeUrl));
                intent.putExtra("urlAddress", targeUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    public boolean isShowWelcome() {
        // A fixed false, so showWelcome is false for flavors that check it.
        return false;
    }
}
