/*
 * Wraps the user-center SDK for the browser: it configures and initializes the SDK off the main
 * thread, opens login screens, and copies a finished login into the local account store, the
 * cookie holders, statistics and event subscribers. initUserCenter should run before other calls
 * reach the SDK, since only its init callback registers the phone-change listener. Both login
 * paths, the login screen and the silent background login, end in onLoginSuccess, which saves
 * account data before it posts events. Optional parts (account updates, logout cleanup,
 * auto-login) are gated by the star-union master switch read through StarSwitchUtils.
 */
package com.veltetor.login;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.api.AccountApi;
import com.veltetor.base.statistics.StatisticsUtils;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.stats.IntentReporter;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.reward.db.RewardDbManager;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.eventmodel.EmptyEvent;
import com.veltetor.utils.eventmodel.ValueEvent;
import com.veltetor.widget.CustomToast;
import com.dalrevex.callback.LoginInBackgroundListener;
import com.zendevan.GetAvatorCallback;
import com.zendevan.UcInitCallBack;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.model.User;
import com.we.config.BusinessConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created singleton; state lives in the SDK and AccountManager, not in this object.
 */
public class UserCenterManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile UserCenterManager instance;

    /**
     * These values are read once at class load through Browser.getApplication(), so the
     * application must exist before this class is first touched.
     */
    private static final String accountMid = ResourceUtils.getString(Browser.getApplication(), R.string.account_mid);
    private static final String ucKey = ResourceUtils.getString(Browser.getApplication(), R.string.uckey_browser2345);
    public static final String weChatId = ResourceUtils.getString(Browser.getApplication(), R.string.share_weixin_id);
    public static final String qqId = ResourceUtils.getString(Browser.getApplication(), R.string.share_qq_id);
    public static final String aliPhoneAuthSecret = ResourceUtils.getString(Browser.getApplication(), R.string.user_center_ali_secret);

    /**
     * Only phone changes are mirrored into AccountManager; the other notifications are ignored.
     * This listener is attached only after a successful SDK init.
     */
    private UserInfoChangedCallback userInfoChangedCallback = new UserInfoChangedCallback() {
        @Override
        public void onPhoneChanged(String phone) {
            AccountManager.getInstance().setPhone(phone);
        }

        @Override
        public void onAvatarChanged() {
            // nothingTodo
        }

        @Override
        public void onEmailChanged(String email) {
            // nothingTodo
        }

        @Override
        public void onPasswordChanged() {
            // nothingTodo
        }
    };

    public static UserCenterManager getInstance() {
        if (instance == null) {
            synchronized (UserCenterManager.class) {
                if (instance == null) {
                    instance = new UserCenterManager();
                }
            }
        }
        return instance;
    }

    /**
     * The work runs on BackgroundExecutor, so the method returns before the SDK is ready. Account
     * uid, phone and name are read when the task runs, not when this method is called.
     */
    public void initUserCenter(final Application application) {
        LogUtils.i("initBrowser", "init initUserCenter");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String uid = AccountManager.getInstance().getUid();
                String phoneNumber = AccountManager.getInstance().getPhone();
                String userName = AccountManager.getInstance().getUsername();
                UcDefaultConfig.UiOption uiOption = new UcDefaultConfig
                        .UiOption()
                        .setButtonResName("login_btn_backgroud")
                        .setLoginSpannableText(buildLoginTitle())
                        .setIconResName("ic_launcher")
                        .setNeedLoginBackIcon(true)
                        .setTitleAlignLeft(false)
                        .setUnionSelectionBgRes(R.drawable.selector_union_login_item_bg)
                        .setUnionSelectionIconRes(R.drawable.union_login_selected);
                HashMap<String, String> unionLoginRules = buildUnionRules();
                List<Enum<UcLoginType>> loginTypes = buildLoginTypes();
                UcDefaultConfig ucDefaultConfig = new UcDefaultConfig()
                        .setUserCenterInfo(accountMid, ucKey)
                        .setUserInfo(uid, userName, phoneNumber)
                        .setUiOptions(uiOption)
                        .setAppChannel(AppInfo.getChannel(application))
                        .setDebug(false)
                        .setLogEnable(false)
                        .setQuietLoginEnable(true)
                        .setFastVerifyEnable(true)
                        .setNeedRequestPermission(true)
                        .setLoginType(loginTypes)
                        .setAliPhoneAuthSecret(aliPhoneAuthSecret)
                        .setAutoRequest(true);

                // Flavor picks the union-login setup. The JS flavor, OEM flavor and unnamed flavor
                // turn union login off and skip the social IDs and rules. Every other flavor sets
                // the share IDs, the package rule map and turns it on. buildLoginTypes follows the
                // same flavor split.
                if (BrowserFlavor.isJsBrowser()) {
                    ucDefaultConfig.setUnionLoginEnable(false);
                } else if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor()) {
                    ucDefaultConfig.setUnionLoginEnable(false);
                } else {
                    ucDefaultConfig.setWeChatId(weChatId)
                            .setQQId(qqId)
                            .setUnionLoginRules(unionLoginRules)
                            .setUnionLoginEnable(true);
                }
                UserCenterSDK.getInstance().init(application, ucDefaultConfig, new UcInitCallBack() {
                    @Override
                    public void initResult(int code, String message) {
                        LogUtils.d("UserCenterManager", "code: " + code + " message : " + message);
                        // 200 is treated as success. Any other code is counted as an event named
                        // with the code appended, e.g. code 500 gives
                        // "dev_userCenterSDK_initFailed_500".
                        if (code == 200) {
                            UserCenterSDK.getInstance().setUserInfoChangedCallback(userInfoChangedCallback);
                        } else {
                            StatisticsUtils.onEvent("dev_userCenterSDK_initFailed_" + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null callback is replaced by one with an empty tag, so no statistics event fires for it.
     * The SDK is given the application context, not an activity.
     */
    public void toLogin(boolean fromSetting, UserCenterLoginCallBack loginCallBack) {
        if (null == loginCallBack) {
            loginCallBack = new UserCenterLoginCallBack("");
        }
        if (!TextUtils.isEmpty(loginCallBack.tag)) {
            StatisticsUtils.onEvent(loginCallBack.tag);
        }
        UserCenterSDK.getInstance().toLoginActivity(Browser.getApplication(), fromSetting, loginCallBack);
    }

    /**
     * A null user or an empty cookie makes this a no-op, so nothing is saved and no event is
     * posted.
     */
    public void onLoginSuccess(User user, String cookie) {
        if (user == null || TextUtils.isEmpty(cookie)) {
            return;
        }
        // The unstripped cookie is kept because updateAccount2 receives it as the token, while
        // local storage and AccountApi get the stripped form.
        String rawCookie = cookie;
//        去除cookie前两个字符 去除“I=”
        if (cookie.startsWith("I=")) {
            cookie = cookie.substring(2);
        }
//        刷新Account信息
        AccountManager.getInstance().saveAccount(user.getUid(), user.getId() + "", user.getUsername(), user.getName(), user.getPhone());
        // Save and API cookie are set before any event below, so subscribers reading
        // AccountManager or AccountApi see the new login.
        AccountManager.saveUserCookie(cookie);
        AccountApi.setCookie(cookie);
        String phone = user.getPhone();
//        登录统计
        StatisticsUtils.onEvent("login_users");
        if (TextUtils.isEmpty(user.getUid())) {
            StatisticsUtils.onEvent("login_uidnull");
        }

        // Called through getInstance(); it does nothing unless the star-union master switch is on.
        getInstance().updateAccount2(phone, rawCookie, user.getId() + "");
        // Planet SDK login, news login and the pass ID happen only when the user has a phone. A
        // user without a phone still gets the account save, the ValueEvent and the avatar refresh.
        if (!TextUtils.isEmpty(phone)) {
            StatisticsUtils.onEvent("login_users_phone");//登录统计（手机号维度）
            PlanetSdkManager.getInstance().login(Browser.getApplication(), cookie, phone, true);

            SdkNewsHelper.onUserLogin(phone, AccountManager.getInstance().getUsername());

            if (!TextUtils.isEmpty(user.getId() + "")) {
                BusinessConfig.setPassId(user.getId() + "");
            }
        }
        // The account and cookie saved above make AccountManager read as logged in before
        // ValueEvent(1) is posted.
        BusProvider.getInstance().post(new ValueEvent(1));
        // The cached avatar URL is cleared first so an old user's avatar is not shown. A new one
        // is stored only when the async fetch succeeds with a non-empty URL.
        PreferenceUtils.remove(Browser.getApplication(), "Avator");
        getAvatar2(new GetAvatorCallback() {
            @Override
            public void getAvatorResult(boolean success, String url) {
                if (success && !TextUtils.isEmpty(url)) {
                    PreferenceUtils.putString(Browser.getApplication(), "Avator", url);
                }
            }
        });
        PreferenceUtils.putBoolean(Browser.getApplication(), "receive_red_packets", true);
    }

    public void getAvatar2(GetAvatorCallback callback) {
        UserCenterSDK.getInstance().getAvatar(callback);
    }

    /**
     * Posts an EmptyEvent only; AccountManager state is not touched here.
     */
    public void postLogoutEvent() {
//        Account的登录信息已经在其他地方修改了， 这里只发送一个event给注册了的人
        BusProvider.getInstance().post(new EmptyEvent());
    }

    /**
     * The first argument is used as the user phone for statistics; onLoginSuccess passes the phone
     * here. With the master switch off, neither the SDK nor statistics are updated.
     */
    public void updateAccount2(final String deviceId, String token, String passId) {
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return;
        }
        UserCenterSDK.getInstance().updateAccount(deviceId, passId, token);
        StatisticsUtils.setUserPhone(deviceId);
        StatisticsUtils.setPassId(passId);
    }

    /**
     * Only a gate: with the master switch off nothing happens, including no login screen.
     */
    public void loginIfAllowed(boolean fromSettings, UserCenterLoginCallBack loginCallBack) {
        if (isStarUnionEnabled()) {
            autoLogin(fromSettings, loginCallBack);
        }
    }

    public boolean isStarUnionEnabled() {
        return StarSwitchUtils.isMasterSwitchOn();
    }

    /**
     * Without stored switch JSON: a logged-out user gets a silent login, and a logged-in user
     * without a valid phone gets the login screen only when coming from settings. With stored JSON
     * but no parsed bean, nothing happens.
     */
    private void autoLogin(boolean fromSetting, UserCenterLoginCallBack loginCallBack) {
        if (TextUtils.isEmpty(StarSwitchManager.getInstance().readStoredJson())) {
            if (!AccountManager.getInstance().isLogined()) {
                loginSilently(fromSetting);
            } else if (fromSetting && !AccountManager.getInstance().hasValidPhone()) {
                toLogin(true, loginCallBack);
            }
        } else {
            if (StarSwitchManager.getInstance().getBean() == null) {
                return;
            }
            // A logged-in user with a valid phone needs nothing. Without a phone, only the
            // settings path opens the login screen. A logged-out user is logged in silently only
            // when the auto-login switch is on.
            if (AccountManager.getInstance().isLogined()) {
                if (AccountManager.getInstance().hasValidPhone()) {
                    return;
                }
                if (fromSetting) {
                    toLogin(true, loginCallBack);
                    return;
                }
            } else {
                if (StarSwitchUtils.isAutoLoginOn()) {
                    loginSilently(fromSetting);
                }
            }
        }
    }

    /**
     * Passes the caller's listener straight to the SDK, so none of the bookkeeping in
     * loginSilently or onLoginSuccess runs unless the listener does it.
     */
    public void loginInBackground2(LoginInBackgroundListener onLoginListener) {
        UserCenterSDK.getInstance().loginInBackground(Browser.getApplication(), onLoginListener);
    }

    /**
     * The flag tags the statistics value and decides whether toasts are shown. autoLogin passes
     * its fromSetting value here.
     */
    private void loginSilently(final boolean fromXingqiu) {
        UserCenterSDK.getInstance().loginInBackground(Browser.getApplication(), new LoginInBackgroundListener() {
            @Override
            public void onLoginInBackgroundStart() {
                if (fromXingqiu) {
                    StatisticsUtils.onEventValue("auto_login", "xingqiu");
                } else {
                    StatisticsUtils.onEventValue("auto_login", "star");
                }
            }

            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError() {
                StatisticsUtils.onEvent("auto_login_fail");
                //自动登录
                if (fromXingqiu) {
                    CustomToast.showShortResource(Browser.getApplication(), R.string.star_union_login_silent_fail);
                }
            }

            @Override
            public void onSuccess(String cookie, User user) {
                StatisticsUtils.onEvent("auto_login_success");
                //自动登录
                if (fromXingqiu) {
                    CustomToast.showShortResource(Browser.getApplication(), R.string.star_union_login_success);
                }
                // On success, subscribers get ValueEvent(1) from onLoginSuccess and then an
                // EmptyEvent, in that order.
                onLoginSuccess(user, cookie);
                postLogoutEvent();
            }
        });
    }

    /**
     * The pass ID report is cleared even when the master switch is off. SDK account removal,
     * statistics identity and reward DB cleanup happen only when it is on.
     */
    public static void logout() {
        IntentReporter.reportPassId("");
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return;
        }
        UserCenterSDK.getInstance().removeAccount();
        StatisticsUtils.setPassId("");
        StatisticsUtils.setUserPhone("");
        RewardDbManager.getInstance().clearAll();
    }

    /**
     * Checks only whether the package is installed, not its version or login state.
     */
    public static boolean isPlanetLightInstalled() {
        return AppInfo.isAppInstalled(Browser.getApplication(), "com.planet.light2345");
    }

    /**
     * Colour and bold cover the whole title. The flags only affect whether text inserted at the
     * span edges picks up the styling.
     */
    private SpannableString buildLoginTitle() {
        SpannableString title = new SpannableString(ResourceUtils.getString(Browser.getApplication(), R.string.login_qq_wechat_title));
        int color = ResourceUtils.getColor(Browser.getApplication(), R.color.login_qq_wechat_title);
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return title;
    }

    /**
     * The PHONE type is in the list for every flavor. Password is added for every flavor except
     * OEM and unnamed. QQ and WeChat login are added only for the default flavor, matching where
     * union login is enabled in initUserCenter.
     */
    private List<Enum<UcLoginType>> buildLoginTypes() {
        List<Enum<UcLoginType>> list = new ArrayList<>();
        if (BrowserFlavor.isJsBrowser()) {
            list.add(UcLoginType.PHONE);
            list.add(UcLoginType.PASSWORD);
        } else if (BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isOemBrowser()) {
            list.add(UcLoginType.PHONE);
        } else {
            list.add(UcLoginType.PHONE);
            list.add(UcLoginType.PASSWORD);
            list.add(UcLoginType.QQ);
            list.add(UcLoginType.WX);
        }
        return list;
    }

    /**
     * Maps package names to fixed per-app string values. The map is passed to the SDK as union
     * login rules only for flavors with union login on.
     */
    private HashMap<String, String> buildUnionRules() {
        HashMap<String, String> unionLoginRules = new HashMap<>();
        unionLoginRules.put("com.planet.light2345", "560d9ef79d727d0b34a8839e61c2d76d");
        unionLoginRules.put("com.startinghandak", "82ffd9f30e1b2ed38369934b02d4c74c");
        unionLoginRules.put("com.tianqi2345", "aee55fd872283b695b8c095d1916bf26");
        unionLoginRules.put("com.market2345", "d1b654f03a478d71bd7431c2f20b28f1");
        unionLoginRules.put("com.calendar2345", "a28e26f208827e62d920ddb2c5bf2f77");
        unionLoginRules.put("com.leyugame", "9fd65cb68263bf3a752256cdfef6d59f");
        return unionLoginRules;
    }

    /**
     * Skips opening the bind screen when the activity is no longer alive, so the SDK is never
     * started from a finished activity.
     */
    public void bindPhone(Activity activity) {
        if(!ActivityUtils.isAlive(activity))
            return;
        UserCenterSDK.getInstance().toBindPhoneActivity(activity);
    }
}
