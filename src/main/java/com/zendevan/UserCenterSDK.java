/*
 * Holds one process-wide object that starts the login flow and keeps the host app's callbacks.
 * `init` copies the config and manifest values into static `UserCenterConfig` fields, prepares the
 * shared account store, builds one fan-out callback for union-login results and can load a cached
 * cloud config. `toLoginActivity` wraps the caller's callback, then runs `checkPermissions`,
 * `checkUnionLogin`, then either `goUnionLogin` or `goFastVerifyLogin`. That ends on the union
 * account picker, the quick phone-auth page or `enterOtherLoginPage`. Most methods need `init` to
 * have run with a non-null `Application`, because `getContext` throws until then. Results from
 * union login go through `mUnionCallback` to every listener in `callbackReferences`.
 */
package com.zendevan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback;
import com.dalrevex.callback.LoginCallback2;
import com.dalrevex.login.ActivityLauncher;
import com.dalrevex.login.LoginHelper;
import com.dalrevex.login.UnionAccountStore;
import com.dalrevex.login.UnionSessionManager;
import com.dalrevex.model.UnionAccountInfo;
import com.dalrevex.model.UnionDeepLinkParams;
import com.dalrevex.model.UnionRuleConfig;
import com.dalrevex.ui.UnionClientReciveActivity;
import com.dalrevex.ui.UnionLoginDialog;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.LoginVerifyCodeActivity;
import com.zendevan.activity.PwdGetByLocalActivity;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.activity.UCThirdBindPhoneActivity;
import com.zendevan.activity.UnionAccountActivity;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.fastverify.AuthInterface;
import com.zendevan.fastverify.PhoneNumberAuthManager;
import com.zendevan.fastverify.ali.AliPhoneNumberAuthActivity;
import com.zendevan.helper.AvatarPermissionChecker;
import com.zendevan.helper.LoginStatus;
import com.zendevan.helper.PermissionChecker;
import com.zendevan.helper.UpdateTimeChecker;
import com.zendevan.init.FastVerifyInitializer;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.statistics.StatisticsInitializer;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.statistics.UcEventListener;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.SdCardUtil;
import com.zendevan.library1.util.UcLog;
import com.zendevan.listener.ImageLoaderListener;
import com.zendevan.manager.LoginDialogManager;
import com.zendevan.sdk.UserCenter2345Library;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reach it only through `getInstance`, since the constructor is private. Screens and helpers
 * elsewhere read the callbacks stored here through the getters, so a setter affects every later
 * read until it is replaced or `clear` runs.
 */
public class UserCenterSDK {


    /**
     * `volatile` is needed for the double-checked locking in `getInstance`, so another thread
     * never sees a reference to a half-built object.
     */
    private volatile static UserCenterSDK instance;

    /**
     * Kept so that `parseDefaultConfig` can report 401 on a missing key and `initThirdLogin` can
     * report 200 after `init` has returned from its own checks.
     */
    private UcInitCallBack initCallBack;

    /**
     * Replaced by every `toLoginActivity` call. It is read by `getLoginCallBack` and
     * `notifyHostPreActivityFinish`, so before any login call both see null.
     */
    private ILoginCallBack mLoginCallBack;


    private QQLoginCallback qqLoginCallback;
    private RegisterCallback registerCallback;
    private SignInCallback signinCallback;
    private SignInCallback updateCallback;
    private ChangePasswordCallback mChangePasswordCallback;
    private UploadAvatorCallback uploadAvatorCallback;
    private UserInfoChangedCallback mUserInfoChangedCallback;
    private AutoLoginCallback autoLoginCallback;
    private NoLoginToSeeCallback lmNoLoginToSeeCallback;
    private PressBackTwiceCallback pressBackTwiceCallback;

    /**
     * Written only by the lifecycle listener registered in `init`. It is null before the first
     * resume and after the tracked activity is destroyed.
     */
    private Activity mTopActivity;
    /**
     * This is the application context. It stays null until `init` gets a non-null `Application`,
     * and `getContext` throws while it is null.
     */
    private Context context;
    private UcDefaultConfig.UiOption mUiOption;

    //联合登录
    private LoginCallback2 mUnionCallback;
    /**
     * Starts as the config's rules in `parseDefaultConfig`. `getRules` later refills it in place
     * from the stored cloud rules, and `getRulesList` still checks it for null.
     */
    private HashMap<String, String> mRules = new HashMap<>();

    /**
     * Listeners that `mUnionCallback` forwards to, in list order. `setUnionCallback` replaces the
     * whole list, while `addUnionCallback` appends and allows the same listener twice.
     */
    private List<LoginCallback2> callbackReferences = new ArrayList<>(1);

    private UserCenterSDK() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an object.
     */
    public static UserCenterSDK getInstance() {
        if (instance == null) {
            synchronized (UserCenterSDK.class) {
                if (instance == null) {
                    instance = new UserCenterSDK();
                }
            }
        }

        return instance;
    }

    /**
     * With a fresh default config, `mid` and `ucKey` must come from the manifest meta-data
     * `UC_MID` and `UC_KEY`, or init reports 401.
     */
    public void init(Application app, UcInitCallBack initCallBack) {
        init(app, new UcDefaultConfig(), initCallBack);
    }

    /**
     * 初始化方法
     *
     * @param app           :application，用于生命周期管理
     * @param loginDefaultConfig : 配置选项
     * @param initCallBack  : 初始化结果回调
     */
    public void init(Application app, UcDefaultConfig loginDefaultConfig, UcInitCallBack initCallBack) {

        // Returns before `context` is set, so after a 401 here every method that calls
        // `getContext` still throws.
        if (app == null) {
            String errorMessage = "UserCenterSDK init failed , app == null";
            UcLog.i(errorMessage);
            if (initCallBack != null) {
                initCallBack.initResult(401, errorMessage);
            }
            return;
        }

        // Calling `init` again registers one more listener. Each listener writes the same
        // `mTopActivity` field, so the tracked value does not change.
        registerActivityLifecycle(app);

        if (loginDefaultConfig == null) {
            loginDefaultConfig = new UcDefaultConfig();
        }

        UcLog.i("init sdk start");

        // Keeps the application context rather than the caller's, so the singleton never holds an
        // activity alive.
        this.context = app.getApplicationContext();
        this.initCallBack = initCallBack;

        // The steps after this must keep their order. `initUnionLogin` and `initThirdLogin` read
        // `UserCenterConfig` statics such as `PACKAGE_NAME`, `CHANNEL` and the union-login flag,
        // and `parseDefaultConfig` fills those first.
        StatisticsInitializer.init(app, "3.1.1", 30101);

        //检查默认配置
        parseDefaultConfig(getContext(), loginDefaultConfig);

        //初始化用户中心管理
        UserCenter2345Manager.getInstance().init(getContext(), 30000L);

        //初始化联合登录
        initUnionLogin(getContext(), loginDefaultConfig.getPhoneNum(), loginDefaultConfig.getPassId(), loginDefaultConfig.getCookie());

        //初始化第三方登录SDK
        initThirdLogin(getContext());

        // When auto request is off, the host has to call `initNetConfig` itself, or the cached
        // cloud flags are never applied.
        if (loginDefaultConfig.isAutoRequest()) {
            //拉取后台控制配置
            initNetConfig();

        }

    }


    /**
     * Tracks the foreground activity. A resume always overwrites it, but a destroy clears it only
     * for the same instance. Example: A resumes, then B resumes, then A is destroyed, and
     * `mTopActivity` stays B.
     */
    private void registerActivityLifecycle(Application app) {
        if (app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume rather than create, so it points at the activity the user last
                // brought forward.
                mTopActivity = activity;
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
                // Matches by identity, so destroying an activity in the background never clears
                // the one in front.
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }
            }
        });
    }

    /**
     * Can return null, before any activity resumes or after the tracked one is destroyed.
     */
    public Activity getTopActivity() {
        return mTopActivity;
    }

    /**
     * Both `mid` and `ucKey` are taken again from meta-data as a pair when either one is empty.
     * Example: a config with a mid but no key ends up with both values from the manifest, and the
     * config's mid is dropped. If the manifest lacks either one, init reports 401 and returns
     * before any static is written.
     */
    private void parseDefaultConfig(Context context, UcDefaultConfig config) {
        if (config == null) {
            String errorMessage = "UserCenterSDK init failed , loginDefaultOption == null";
            UcLog.i(errorMessage);
            if (initCallBack != null) {
                initCallBack.initResult(401, errorMessage);
            }
            return;
        }

        UcLog.setDebug(config.isLoggable());//打开/关闭SDK日志打印

        String mid = config.getMid();
        String ucKey = config.getUcKey();
        if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ucKey)) {
            mid = PackageUtils.getMetaData(context, "UC_MID");
            ucKey = PackageUtils.getMetaData(context, "UC_KEY");
            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(ucKey)) {
                String errorMessage = "UserCenterSDK init failed , mid or ucKey == null";
                UcLog.i(errorMessage);
                if (initCallBack != null) {
                    initCallBack.initResult(401, errorMessage);
                }
                return;
            }
        }

        UcDefaultConfig.UiOption uiOption = config.getUiOptions();
        // A null UI option is replaced by a default here, and `getUiOption` falls back the same
        // way while this field is still null.
        mUiOption = uiOption == null ? UcDefaultConfig.UiOption.createDefault() : uiOption;

        // These statics are global to the process and are read by the network and login code, so a
        // second `init` overwrites the values from the first.
        UserCenterConfig.MID = mid;
        UserCenterConfig.UCKey = ucKey;
        UserCenterConfig.SDK_VERSION = "3.1.1";
        UserCenterConfig.CHANNEL = config.getAppChannel();
        UserCenterConfig.PACKAGE_NAME = PackageUtils.getPackageName(context);

        //本地优先原则，不设置或设置为空，取值meta-data里面的值
        UserCenterConfig.QQ_APP_ID = TextUtils.isEmpty(config.getQQAppId()) ? PackageUtils.getMetaData(context, "UC_QQ_ID") : config.getQQAppId();
        // Same rule as the QQ id above: a non-empty config value wins, and the manifest entry is
        // used only when the config value is empty.
        UserCenterConfig.WECHAT_APP_ID = TextUtils.isEmpty(config.getWeChatAppId()) ? PackageUtils.getMetaData(context, "UC_WX_ID") : config.getWeChatAppId();

        //阿里号码认证相关
        UserCenterConfig.sAliPhoneAuthSecret = TextUtils.isEmpty(config.getAliPhoneAuthSecret()) ? PackageUtils.getMetaData(context, "UC_ALI_SECRET") : config.getAliPhoneAuthSecret();

        // These flags are starting values only. `initNetConfig` overwrites `loginType`,
        // `fastVerifyEnable`, `unionLoginEnable` and `quietLoginEnable` from the cached cloud
        // config when one exists.
        UserCenterConfig.unionLoginEnable = config.isUnionLoginEnable();
        UserCenterConfig.quietLoginEnable = config.isQuietLoginEnable();

        UserCenterConfig.fastVerifyEnable = config.isFastVerifyEnable();
        UserCenterConfig.needPermission = config.isNeedRequestPermission();
        UserCenterConfig.loginType = config.getLoginType();
        // Read from a stored boolean, so this flag carries over from earlier app runs rather than
        // coming from the config.
        UserCenterConfig.fastVerifyError = DataUtil.getBoolean(getContext(), "initSyError");

        //默认配置的联合登录规则
        this.mRules = config.getRules();

    }


    /**
     * Only quick phone verification is actually set up here. The WeChat and QQ checks just log
     * whether their ids are present. It ends by reporting 200 whenever an init callback exists.
     */
    private void initThirdLogin(Context context) {
        if (TextUtils.isEmpty(UserCenterConfig.CHANNEL)) {
            UcLog.i("init channel empty");
        }

        //初始化闪验相关
        if (UserCenterConfig.isFastVerifyConfigEnable()) {
            UcLog.i("init fastVerify");
            // `FastVerifyInitializer.init` also gets the init callback, and `initPhoneAuth`
            // prepares the `PhoneNumberAuthManager` that `goFastVerifyLogin` later asks for an
            // auth interface.
            FastVerifyInitializer.init(context, initCallBack);
            initPhoneAuth(context);
        } else {
            UcLog.i("init fastVerify param empty");
        }

        //检查微信配置
        if (UserCenterConfig.isWeChatConfigEnable()) {
            UcLog.i("init weChat");
        } else {
            UcLog.i("init weChat param empty");
        }

        //检查QQ配置
        if (UserCenterConfig.isQQConfigEnable()) {
            UcLog.i("init qq");
        } else {
            UcLog.i("init qq param empty");
        }

        if (initCallBack != null) {
            initCallBack.initResult(200, "init user center success");
        }
    }

    /**
     * The store must be initialised before the remove or update below uses it. An empty `passId`
     * or cookie clears the stored account and the login flag. Otherwise the account is saved, but
     * only when `phoneNum` is non-empty and union login is on.
     */
    private void initUnionLogin(Context context, String phoneNum, String passId, String cookie) {
        UcLog.i("init union login");

        UnionAccountStore.init(context);
        if (TextUtils.isEmpty(passId) || TextUtils.isEmpty(cookie)) {
            removeAccount();
        } else {
            updateAccount(phoneNum, passId, cookie);
        }

        // One fixed callback that union-login components get through `getUnionCallback`. Each
        // event goes to every listener currently in `callbackReferences`, skipping nulls, so the
        // targets can change without replacing this object.
        this.mUnionCallback = new LoginCallback2() {

            @Override
            public void onSuccess(String authCode, User user) {
                if (!callbackReferences.isEmpty()) {
                    for (LoginCallback2 back : callbackReferences) {
                        if (back != null) {
                            back.onSuccess(authCode, user);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (!callbackReferences.isEmpty()) {
                    for (LoginCallback2 back : callbackReferences) {
                        if (back != null) {
                            back.onError();
                        }
                    }
                }
            }

            @Override
            public void onTimeOut() {
                if (!callbackReferences.isEmpty()) {
                    for (LoginCallback2 back : callbackReferences) {
                        if (back != null) {
                            back.onTimeOut();
                        }
                    }
                }
            }
        };

    }

    /**
     * Uses the cookie last stored globally. That is set by a login success or `updateUnionAccount`
     * and reset to an empty string by `removeUnionAccount`.
     */
    public void requestUserInfo(final UserInfoRequestCallBack requestCallBack) {
        LoginHelper.getUserInfo(UserCenterConfig.cookie, requestCallBack);
    }

    /**
     * 拉取网络配置
     */
    public void initNetConfig() {
        // Cached JSON under `loginConfig` is applied at once when it parses. A fetch is started
        // only when there is no usable cache or the cache is stale. Times are compared in seconds.
        // Example: saved 1000 s ago with a `refreshTime` of 600 is within one day but past the
        // refresh time, so it fetches, while with a `refreshTime` of 3600 it does not.
        UcLog.i("init net config");

        String loginConfigCacheValue = DataUtil.getString(getContext(), "loginConfig");
        LoginCloudConfigEntity config = JsonUtils.toObj(loginConfigCacheValue, LoginCloudConfigEntity.class);
        if (config == null) {
            //本地没有缓存的情况下，拉取最近的远程配置
            UcLog.i("init net config no cache load default");
            // With no parseable cache, none of the cloud flags are applied now, and the values
            // from `parseDefaultConfig` stay in force.
            LoginHelper.fetchLoginConfig2(getContext(), UserCenterConfig.MID);
        } else {
            UcLog.i("init net config load cache");
            //load缓存
            long timeStamp = config.getLocalSaveTimeStamp();
            // The cached cloud values override the local config at once, before any refresh
            // finishes.
            UserCenterConfig.loginType = config.getLoginType();
            UserCenterConfig.fastVerifyEnable = config.isNeedShanyan();
            UserCenterConfig.unionLoginEnable = config.unionLoginEnable();
            UserCenterConfig.quietLoginEnable = config.isQuietLogin();
            UserCenterConfig.protocolStatus = config.isProtocolStatus();

            // A saved timestamp of -1 skips both staleness checks, so the cached values are used
            // and nothing is fetched.
            if (timeStamp != -1) {
                long currentTime = System.currentTimeMillis() / 1000;
                // A gap of more than one day always triggers a fetch, whatever `refreshTime` the
                // cache holds.
                if (!UpdateTimeChecker.isWithinOneDay(currentTime, timeStamp)) {
                    //大于一天
                    UcLog.i("init net config update > one day");
                    LoginHelper.fetchLoginConfig2(getContext(), UserCenterConfig.MID);
                } else if (currentTime > timeStamp + config.getRefreshTime()) {
                    //超过缓存时间
                    UcLog.i("init net config update < one day");
                    LoginHelper.fetchLoginConfig2(getContext(), UserCenterConfig.MID);
                } else {
                    UcLog.i("init net config don't need update");
                }
            }
        }
    }

    /**
     * Uses only the trusted certificate streams, with no keystore file and no password.
     */
    public void setCertificate(InputStream... certificates) {
        setCertificates(certificates, null, null);
    }

    /**
     * Passed straight to the shared HTTP client manager, so every later request made through that
     * manager uses these certificates.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        OKHttpClientManager.getInstance().setCertificates(certificates, bksFile, password);
    }

    /**
     * Throws a `NullPointerException` with a Chinese message (call `init` first) until `init` has
     * run with a non-null `Application`.
     */
    public Context getContext() {
        if (context == null) {
            throw new NullPointerException("请先调用 UserCenterSDK.getInstance().init() 初始化方法");
        }
        return context;
    }

    /**
     * 监听登录的callback
     *
     * @param signinCallback
     */
    public void signIn(SignInCallback signinCallback) {
        // Only stores the listener, and the login screens read it through `getSigninCallback`. No
        // sign-in is started here.
        this.signinCallback = signinCallback;
    }

    public SignInCallback getSigninCallback() {
        return signinCallback;
    }

    /**
     * 监听用户信息更新的callback
     *
     * @param updateCallback
     */
    public void updateCallback(SignInCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public SignInCallback getUpdateCallback() {
        return updateCallback;
    }

    @Deprecated
    public ChangePasswordCallback getChangePasswordCallback() {
        return mChangePasswordCallback;
    }

    @Deprecated
    public void setChangePasswordCallback(ChangePasswordCallback mChangePasswordCallback) {
        this.mChangePasswordCallback = mChangePasswordCallback;
    }

    /**
     * A null callback is ignored and no request is made.
     */
    public void getAvatar(GetAvatorCallback callback) {
        if (callback != null) {
            UserCenterRouter.getAvatar(callback);
        }
    }

    public PressBackTwiceCallback getPressBackTwiceCallback() {
        return pressBackTwiceCallback;
    }

    public void setPressBackTwiceCallback(PressBackTwiceCallback pressBackTwiceCallback) {
        this.pressBackTwiceCallback = pressBackTwiceCallback;
    }



    public UploadAvatorCallback getUploadAvatorCallback() {
        return uploadAvatorCallback;
    }

    /**
     * 设置用户信息变化监听callback
     *
     * @param callback
     */
    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        this.mUserInfoChangedCallback = callback;
    }

    public UserInfoChangedCallback getUserInfoChangedCallback() {
        return mUserInfoChangedCallback;
    }

    public NoLoginToSeeCallback getLmNoLoginToSeeCallback() {
        return lmNoLoginToSeeCallback;
    }

    public void setLmNoLoginToSeeCallback(NoLoginToSeeCallback lmNoLoginToSeeCallback) {
        this.lmNoLoginToSeeCallback = lmNoLoginToSeeCallback;
    }

    public RegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public void setRegisterCallback(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public AutoLoginCallback getAutoLoginCallback() {
        return autoLoginCallback;
    }

    public void setAutoLoginCallback(AutoLoginCallback autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    public QQLoginCallback getQQLoginCallback() {
        return qqLoginCallback;
    }

    public void setQQLoginCallback(QQLoginCallback qqLoginCallback) {
        this.qqLoginCallback = qqLoginCallback;
    }

    /**
     * 调用登录页面
     * 不监听登录信息
     *
     * @param context
     */
    public void toLoginActivity(Context context, boolean autoFinish) {
        // Passes no callback, so login success still stores the cookie and reports statistics but
        // notifies no one.
        toLoginActivity(context, autoFinish, null);
    }

    public void toLoginActivity(Context context, boolean autoFinish, ILoginCallBack callBack) {
        // The quick-verification loading view is shown by default.
        toLoginActivity(context, autoFinish, true, callBack);
    }

    /**
     * 调用登录界面
     *
     * @param context
     * @param autoFinish 页面登录成功是否finish
     * @param callback
     */
    public void toLoginActivity(Context context, boolean autoFinish, boolean isFastVerifyLoadingShow, final ILoginCallBack callback) {
        // Global flags that the login screens read, so each call overwrites the choices made by
        // the one before.
        UserCenterConfig.autoFinish = autoFinish;
        UserCenterConfig.isFastVerifyLoadingShow = isFastVerifyLoadingShow;

        // A new wrapper is installed on every call. It reports statistics and forwards each event
        // to the caller's callback only when that callback is non-null.
        mLoginCallBack = new ILoginCallBack() {

            @Override
            public void onLoginSuccess(String authCode, User User, int loginType) {
                // The cookie is stored before the caller is notified, so `requestUserInfo` made
                // inside the caller's `onLoginSuccess` already sees the new value.
                UserCenterConfig.cookie = authCode;
                if (callback != null) {
                    callback.onLoginSuccess(authCode, User, loginType);
                }
                StatisticsReporter.report("yhzxdl", "ym", "success");
                StatisticsReporter.report("yhzxdl", "all", "success");
            }

            @Override
            public void onProtocolClick(String appName) {
                if (callback != null) {
                    callback.onProtocolClick(appName);
                }
            }

            @Override
            public void onPrivacyClick(String appName) {
                if (callback != null) {
                    callback.onPrivacyClick(appName);
                }
            }

            @Override
            public void onOperatorProtocolClick(String operatorName, String operatorUrl) {
                if (callback != null) {
                    callback.onOperatorProtocolClick(operatorName, operatorUrl);
                }
            }

            @Override
            public void toFinishHostActivity() {
                if (callback != null) {
                    callback.toFinishHostActivity();
                }
            }
        };

        UcLog.i("toLoginActivity start");

        // The wrapper above is installed before this check, so a call with a dead context still
        // replaces the earlier login callback.
        if (!ContextUtils.checkContext(context)) {
            UcLog.i("toLoginActivity context == null");
            return;
        }


        // Only the application context goes further down the chain, so the activities started
        // later do not depend on the caller's activity.
        Context appContext = context.getApplicationContext();
        checkPermissions(appContext);

        StatisticsReporter.report("dysdk", "ym", "success");
        StatisticsReporter.report("dysdk", "all", "success");
    }

    /**
     * Storage permission is requested only when union login is on, the permission is missing and
     * `needPermission` is set. Phone-state permission is requested only when quick verify is on
     * and configured under the same conditions. Either grant or denial continues to
     * `checkUnionLogin`. Example: union on, quick verify off and storage denied leads to the
     * normal login page.
     */
    private void checkPermissions(Context appContext) {
        //是否启用联合登陆
        boolean unionEnable = UserCenterConfig.isUnionLoginEnable();
        //是否启用闪验
        boolean fastVerifyEnable = UserCenterConfig.isFastVerifyEnable();

        // Quick verify counts here only when it is both switched on and configured, so a missing
        // configuration never triggers a phone-state permission request.
        boolean fastVerifyConfigEnable = fastVerifyEnable && UserCenterConfig.isFastVerifyConfigEnable();

        //验证SD卡读取权限
        boolean sdCardPermission = unionEnable &&
                !PermissionChecker.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && UserCenterConfig.needPermission;

        //验证手机读取权限
        boolean phonePermission = fastVerifyConfigEnable &&
                !PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                && UserCenterConfig.needPermission;


        List<String> permission = new ArrayList<>();
        if (sdCardPermission) {
            //添加存储空间读取权限
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (phonePermission) {
            //添加电话状态读取权限
            permission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // An empty list skips the dialog entirely and goes straight to `checkUnionLogin`.
        if (permission.size() > 0) {
            String[] permissions = permission.toArray(new String[0]);
            // Both outcomes take the same next step, because `checkUnionLogin` checks the storage
            // permission again and picks the path from what was actually granted.
            PermissionChecker.requestPermissions(appContext, new PermissionChecker.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            checkUnionLogin(appContext);
                        }

                        @Override
                        public void onDenied(List<String> deny, List<String> ungrant) {
                            checkUnionLogin(appContext);
                        }
                    },
                    permissions);
        } else {
            checkUnionLogin(appContext);
        }
    }

    /**
     * Union login needs the storage permission. Without it, or with union login off, the flow
     * drops to quick verification with an empty phone number.
     */
    private void checkUnionLogin(Context appContext) {
        if (UserCenterConfig.isUnionLoginEnable()) {
            //联合登录开启
            if (PermissionChecker.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //存储权限获取
                goUnionLogin(appContext);
            } else {
                //存储权限未获取
                goFastVerifyLogin(appContext, "");
            }
        } else {
            UcLog.i("toLoginActivity union login close");
            goFastVerifyLogin(appContext, "");
        }

    }

    /**
     * Falls back to quick verification when the account picker is not started, which happens when
     * union login is off or no stored account is listed.
     */
    private void goUnionLogin(Context appContext) {
        if (!startAuthorizationSelectAccountActivity(appContext)) {
            goFastVerifyLogin(appContext, "");
        } else {
            // The picker is now open, so the host is told through the login callback to finish its
            // own page.
            notifyHostPreActivityFinish(false);
        }
    }

    /**
     * Quick verify with phone permission and an auth interface shows the auth page and leaves the
     * other screens alone. With no interface it opens the normal login page. With no permission,
     * or quick verify off, it opens the login page, closes the union account screen and notifies
     * the host.
     */
    public void goFastVerifyLogin(Context context, String Phone) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (UserCenterConfig.isFastVerifyEnable()) {
            UcLog.i("toLoginActivity fastVerify login config ok");

            //是否获取电话权限
            boolean phonePermission = PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE);
            if (phonePermission) {
                //获取到电话权限
                UcLog.i("toLoginActivity fastVerify permission ok");
                AuthInterface authInterface = PhoneNumberAuthManager.getInstance().getAuthInterface();
                if (authInterface != null) {
                    authInterface.showAuthPage(appContext);
                } else {
                    // An auth interface can be null even with permission granted. In that case
                    // only the login page opens, without closing the union screen or notifying the
                    // host.
                    enterOtherLoginPage(appContext, Phone);
                }
            } else {
                UcLog.i("toLoginActivity fastVerify permission fail");
                //没有获取到电话权限
                enterOtherLoginPage(appContext, Phone);
                UnionAccountActivity.closeActivity();
                notifyHostPreActivityFinish(false);
            }
        } else {
            UcLog.i("toLoginActivity fastVerify login close");
            //闪验关闭的情况下，默认跳转到登录页
            enterOtherLoginPage(appContext, Phone);
            UnionAccountActivity.closeActivity();
            notifyHostPreActivityFinish(false);
        }
    }

    /**
     * Forwards to the wrapper installed by the latest `toLoginActivity`, which calls the caller's
     * `toFinishHostActivity`. Before any login call it does nothing.
     */
    private void notifyHostPreActivityFinish(boolean finish) {
        if (mLoginCallBack != null) {
            mLoginCallBack.toFinishHostActivity();
        }
    }

    private void initPhoneAuth(Context context) {
        PhoneNumberAuthManager.getInstance().init(context);
    }

    /**
     * 关闭登录页面
     */
    public void finishLoginActivity() {
        // Closes the login UI in three ways: it hides the dialog, closes the union account screen
        // and sends the `com.usercenter.loginsuccess` broadcast for receivers to act on.
        UcLog.i("finishLoginActivity");
        hideLoginDialog();
        UnionAccountActivity.closeActivity();
        // `getContext` sits inside the try, so a call before `init` is logged and swallowed
        // instead of crashing.
        try {
            Intent intent = new Intent();
            intent.setAction("com.usercenter.loginsuccess");
            getContext().sendBroadcast(intent);
        } catch (Exception e) {
            UcLog.i("finishLoginActivity Exception catch");
            e.printStackTrace();
        }

    }

    public void enterOtherLoginPage(Context context) {
        enterOtherLoginPage(context, "");
    }

    public void enterOtherLoginPage(Context context, String Phone) {
        UcLog.i("enterOtherLoginPage enter start");

        // A null context falls back to the application context, which throws if `init` has not
        // run.
        if (context == null) {
            context = getContext();
        }

        UCLoginActivity.start(context, Phone);
    }

    /**
     * Returns false for a dead activity. When `needPermission` is off, the SD card and avatar
     * permissions are checked here and must pass, and when it is on these checks are skipped.
     * `FLAG_ACTIVITY_NEW_TASK` is added to the start intent.
     */
    public boolean toChangeAvatar(Activity cxt) {
        //判断activity是否已经销毁
        boolean checkContext = ContextUtils.checkContext(cxt);
        if (!checkContext) {
            return false;
        }

        //判断sd卡是否可读，以及是否已经获取所需权限
        if (!UserCenterConfig.needPermission) {
            boolean isSdCardCanUse = SdCardUtil.checkSdCard();
            if (!isSdCardCanUse || !AvatarPermissionChecker.checkPermissions(cxt)) {
                return false;
            }
        }

        //成功跳转
        cxt.startActivity(new Intent(cxt, ChangeAvatorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * 得到绑定手机界面
     *
     * @param cxt
     */
    public void toBindPhoneActivity(Activity cxt) {
        UserCenterRouter.toBindActivity(cxt, 2);
    }

    /**
     * 得到绑定邮箱界面
     *
     * @param cxt
     */
    public void toBindEmailActivity(Activity cxt) {
        UserCenterRouter.toBindActivity(cxt, 1);
    }

    /**
     * 进入修改密码页面
     */
    public void toChangePasswordActivity() {
        // Uses the field directly rather than `getContext`, so before `init` the router gets null
        // instead of this method throwing.
        UserCenterRouter.toChangePassword(context);
    }

    /**
     * 注销登录
     */
    @Deprecated
    public void signOut() {
        // Clearing union data first also resets the global login flag and cookie before the router
        // signs the user out.
        removeUnionAccount();//退出登录时需要清除联合登录信息
        UserCenterRouter.signOut(context);
    }

    /**
     * 注销登录
     *
     * @param context
     */
    @Deprecated
    public void signOutLM(Context context) {
        // Union data is cleared through the application context from `init`, not the context
        // passed in.
        removeUnionAccount();//退出登录时需要清除联合登录信息
        UserCenterRouter.signOutLM(context);
    }

    /**
     * 自动登录
     *
     * @param context
     * @param passid
     */
    public void autoLogin(Context context, String passid) {
        // A null context makes this a no-op. Only the application context is handed to the
        // auto-login manager.
        if (context != null) {
            AutoLoginManager.autoLogin(context.getApplicationContext(), passid);
        }
    }

    /**
     * 自动登录
     *
     * @param context
     * @param passid
     */
    public void autoLogin(Context context, String passid, String cookie, String userInfoJson) {
        if (context != null) {
            AutoLoginManager.autoLoginWithCookie(context.getApplicationContext(), passid, cookie, userInfoJson);
        }
    }

    @Deprecated
    public void finishActivity(Context cxt) {
        // Sends the same broadcast as `finishLoginActivity` but through the caller's context. It
        // does not hide the dialog or close the union screen.
        try {
            Intent intent = new Intent();
            intent.setAction("com.usercenter.loginsuccess");
            cxt.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭登录Loadingview
     */
    @Deprecated
    public void dismissLoadingView() {
        // Dismisses only when the manager reports the view as showing.
        if (LoadingDialogManager.isShowing()) {
            LoadingView.dismiss();
        }
    }

    /**
     * Stored cloud rules under `unionLoginConfig` replace the whole map when they parse and have
     * items, and a later duplicate key overwrites an earlier one. Otherwise the current map stays
     * as it is. The live field is returned, so a caller that changes it changes the SDK's rules.
     */
    public HashMap<String, String> getRules() {
        String config = DataUtil.getString(getContext(), "unionLoginConfig");
        if (!TextUtils.isEmpty(config)) {
            UnionRuleConfig unionRuleConfig = UnionRuleConfig.parse(config);
            if (unionRuleConfig != null && unionRuleConfig.getRuleItems() != null) {
                mRules.clear();
                for (UnionRuleConfig.UnionRuleItem ruleItem : unionRuleConfig.getRuleItems()) {
                    mRules.put(ruleItem.getKey(), ruleItem.getValue());
                }
            }
        }

        return mRules;
    }

    /**
     * Built from the map as it stands and does not read storage, so call `getRules` first to
     * include stored rules. The order follows `HashMap` iteration. Entries with a null key or
     * value are dropped, since `instanceof` is false for null.
     */
    public List<UnionRuleConfig.UnionRule> getRulesList() {
        List<UnionRuleConfig.UnionRule> unionRules = new ArrayList<>();
        if (mRules != null && mRules.size() > 0) {
            Set<Map.Entry<String, String>> entries = mRules.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            Map.Entry<String, String> next;
            while (iterator.hasNext()) {
                next = iterator.next();
                if (next.getKey() instanceof String && next.getValue() instanceof String) {
                    unionRules.add(new UnionRuleConfig.UnionRule("", next.getKey(), next.getValue(), 0));
                }
            }

        }

        return unionRules;
    }

    //******************************联合登录********************************//

    /**
     * 更新账号信息
     */
    public void updateAccount(String phoneNum, String userId, String cookie) {
        // Same as `updateUnionAccount`: empty id or cookie changes nothing, and the account is
        // saved only when a phone number is given and union login is on.
        updateUnionAccount(phoneNum, userId, cookie);
    }

    /**
     * 更新账号信息
     */
    public void updateAccount(String userId, String cookie) {
        // No phone number is passed, so only the global login flag and cookie change and nothing
        // is saved.
        updateUnionAccount(userId, cookie);
    }

    /**
     * 更新账号信息
     */
    @Deprecated
    public void updateUnionAccount(String phoneNum, String userId, String cookie) {
        // Unlike `initUnionLogin`, empty input here leaves the existing state alone instead of
        // clearing it. Example: `("", "u1", "c1")` sets the login flag and cookie `c1` but saves
        // no account.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cookie)) {
            return;
        }
        UserCenterConfig.isUserLogin = true;
        UserCenterConfig.cookie = cookie;

        if (!TextUtils.isEmpty(phoneNum)) {
            if (isEnableUnionLogin()) {
                UnionAccountStore.saveAccount(getContext(), phoneNum, userId, cookie);
                UnionSessionManager.saveSession(getContext(), phoneNum, cookie, UserCenterConfig.PACKAGE_NAME);
            }
        }
    }

    /**
     * 更新账号信息
     */
    @Deprecated
    public void updateUnionAccount(String userId, String cookie) {
        // The empty phone number means the account and session stores are never written through
        // this path.
        updateUnionAccount("", userId, cookie);
    }

    /**
     * 移除账号信息
     */
    public boolean removeAccount() {
        return removeUnionAccount();
    }

    /**
     * 移除账号信息
     */
    public boolean removeAccount(Context context) {
        return removeUnionAccount(context);
    }

    /**
     * 移除账号信息
     */
    @Deprecated
    public boolean removeUnionAccount() {
        // Both stores are always cleared, because each result is computed before the `&&`. It
        // returns true only when both removals report success.
        UserCenterConfig.isUserLogin = false;
        UserCenterConfig.cookie = "";
        boolean phone = UnionAccountStore.removeAccount(getContext(), UserCenterConfig.PACKAGE_NAME);
        boolean email = UnionSessionManager.clearSession(getContext());
        return phone && email;
    }

    /**
     * 移除账号信息
     */
    @Deprecated
    public boolean removeUnionAccount(Context context) {
        // This variant leaves the global login flag and cookie unchanged and just clears the two
        // stores through the given context.
        if (context == null) {
            return false;
        }
        boolean phone = UnionAccountStore.removeAccount(context, UserCenterConfig.PACKAGE_NAME);
        boolean email = UnionSessionManager.clearSession(context);
        return phone && email;
    }

    /**
     * Returns null when union login is off, which callers can tell apart from an empty list.
     */
    public List<UnionAccountInfo> getFilterAccountList() {
        if (!isEnableUnionLogin()) {
            return null;
        }
        return UnionAccountStore.getAccountList(getContext(), true);
    }

    public String md5PhoneNum(String phone) {
        return UnionAccountInfo.md5(phone);
    }

    /**
     * Returns null when union login is off or no account is stored, so a caller never gets an
     * empty picker. The dialog uses the current UI option, or a default one.
     */
    public UnionLoginDialog createDefaultDialog(Activity activity, LoginCallback2 callBack) {
        if (!isEnableUnionLogin()) {
            return null;
        }

        List<UnionAccountInfo> accountList = UnionAccountStore.getAccountList(getContext(), true);
        if (accountList == null || accountList.size() == 0) {
            return null;
        }

        UnionLoginDialog dialog = new UnionLoginDialog(activity, callBack);
        return dialog.setUiOption(UserCenterSDK.getInstance().getUiOption());
    }

    /**
     * 自动联合登录
     */
    @Deprecated
    public void loginInBackground(String phoneNum, LoginCallback2 callback) {
        // Does nothing, and never calls the callback, when quiet login is off. Otherwise the given
        // callback becomes the only union listener.
        if (UserCenterConfig.isQuietLoginEnable()) {
            setUnionCallback(callback);
            UnionSessionManager.loginInBackground(getContext(), phoneNum, callback);
        }
    }

    /**
     * Quiet login off or a null context means the callback is never called. Otherwise the wrapper
     * reports statistics and forwards. Each stored account is tried in order until one attempt
     * returns true. An empty list goes straight to `onError`, and if every attempt returns false
     * this method calls nothing more.
     */
    public void loginInBackground(Context context, final LoginCallback callback) {
        if (UserCenterConfig.isQuietLoginEnable()) {
            if (context == null) {
                return;
            }
            LoginCallback back = new LoginCallback() {
                @Override
                public void onLoginInBackgroundStart() {
                    //通知业务方开启动画
                    StatisticsReporter.report("jmdl", "", "transfer");
                    StatisticsReporter.report("dysdk", "all", "success");
                    StatisticsReporter.report("dlbg", "all", "show");
                    if (callback != null) {
                        callback.onLoginInBackgroundStart();
                    }
                }

                @Override
                public void onSuccess(String authCode, User User) {
                    StatisticsReporter.report("jmdl", "", "success");
                    StatisticsReporter.report("yhzxdl", "all", "success");
                    StatisticsReporter.report("jmdl", "", "ptdl");
                    StatisticsReporter.report("yhzxdl", "", "ptdl");
                    if (callback != null) {
                        callback.onSuccess(authCode, User);
                    }
                }

                @Override
                public void onError() {
                    StatisticsReporter.report("jmdl", "", "failed");
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onTimeOut() {
                    StatisticsReporter.report("jmdl", "", "failed");
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                }
            };

            // Registered before any attempt starts, so results coming back through
            // `mUnionCallback` reach this wrapper, and it replaces every earlier listener.
            setUnionCallback(back);

            List<UnionAccountInfo> accountList = UnionAccountStore.getAccountList(context, false);
            if (accountList != null && accountList.size() > 0) {
                //如果本地登陆集合不为空，则触发静默登陆
                back.onLoginInBackgroundStart();
                //到登录集合中获取免登信息
                for (UnionAccountInfo info : accountList) {
                    if (UnionSessionManager.loginInBackground(context, info.getPhoneNum(), back)) {
                        //获取成功后跳出循环
                        break;
                    }
                }
            } else {
                //否则通知业务方静默失败
                back.onError();
            }
        }

    }

    /**
     * With union login off the callback gets `onError` at once. A null callback keeps the existing
     * listeners instead of clearing them.
     */
    public void startAuthorizationActivity(Context context, String phoneNum, LoginCallback2 callback) {
        if (!isEnableUnionLogin()) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        if (callback != null) {
            setUnionCallback(callback);
        }

        ActivityLauncher.startUnionAuthorization(context, phoneNum);
    }

    /**
     * Returns true only when the account screen was launched. The account list is read through the
     * SDK's own context, not the one passed in.
     */
    public boolean startAuthorizationSelectAccountActivity(Context context) {
        if (!isEnableUnionLogin()) {
            return false;
        }

        List<UnionAccountInfo> list = UnionAccountStore.getAccountList(getContext(), true);
        if (list == null || list.size() == 0) {
            return false;
        }


        ActivityLauncher.startUnionAccount(context);
        return true;
    }

    /**
     * 加密
     */
    public String deepLinkParamEncrypt(String channel, String page, String openId, String accessToken) {
        // Serialises the four values to JSON and then encrypts the text. `deepLinkParamDecrypt`
        // reverses these steps in the opposite order.
        String result = UnionDeepLinkParams.toJson(UnionDeepLinkParams.create(channel, page, openId, accessToken));
        result = AesEncrypter.encrypt(result);
        return result;
    }

    /**
     * 解密
     */
    public UnionDeepLinkParams deepLinkParamDecrypt(String data) {
        // Decrypts first, and the plain JSON is then parsed into parameters.
        data = AesEncrypter.decrypt(data);
        return UnionDeepLinkParams.fromJson(data);
    }

    public String AesEncrypt(String data) {
        return AesEncrypter.encrypt(data);
    }

    public String AesDecrypt(String data) {
        return AesEncrypter.decrypt(data);
    }

    public void unionLogin(String phoneNum, String userId, String cookie, LoginCallback2 callback) {
        // Runs through the SDK context and does not register the callback in `callbackReferences`.
        // It is handed straight to `LoginHelper`.
        LoginHelper.loginByVersion(getContext(), phoneNum, userId, cookie, callback, false);
    }

    public boolean isEnableUnionLogin() {
        // Reads the global flag, which `initNetConfig` can change from the cached cloud config
        // after `init`.
        return UserCenterConfig.isUnionLoginEnable();
    }

    public LoginCallback2 getUnionCallback() {
        return mUnionCallback;
    }

    /**
     * Drops every listener, including any added through `addUnionCallback`, so only `back` gets
     * later union results.
     */
    private void setUnionCallback(LoginCallback2 back) {
        this.callbackReferences.clear();
        this.callbackReferences.add(back);
    }

    /**
     * Not checked for duplicates, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void addUnionCallback(LoginCallback2 back) {
        this.callbackReferences.add(back);
    }

    public ILoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    /**
     * 清除旧的callback信息
     */
    public void clear() {
        // Resets only these host callbacks. The user-info listener, the login wrapper and the
        // union listeners are left as they are.
        signinCallback = null;
        updateCallback = null;
        mChangePasswordCallback = null;
        uploadAvatorCallback = null;
        lmNoLoginToSeeCallback = null;
        pressBackTwiceCallback = null;
        registerCallback = null; //注册callback
        autoLoginCallback = null;  //自动登录callback
        qqLoginCallback = null;
    }

    /**
     * A new default is built on each call while no option was parsed, so callers do not share one
     * default instance.
     */
    public UcDefaultConfig.UiOption getUiOption() {
        if (mUiOption == null) {
            return UcDefaultConfig.UiOption.createDefault();
        }
        return mUiOption;
    }

    public void setUcEventListener(UcEventListener ucEventListener) {
        UserCenter2345Manager.getInstance().setUcEventListener(ucEventListener);
    }

    public void hideLoginDialog() {
        LoginDialogManager.getInstance().hideDialog();
    }

    /**
     * Compares exact classes, so a subclass of any of these screens is not treated as a login
     * page.
     */
    public boolean isCurrentLoginPage(Activity cxt) {
        if (cxt == null) {
            return false;
        }

        try {
            if (cxt.getClass() == UCLoginActivity.class ||
                    cxt.getClass() == UCThirdBindPhoneActivity.class ||
                    cxt.getClass() == UnionAccountActivity.class ||
                    cxt.getClass() == PwdGetByLocalActivity.class ||
                    cxt.getClass() == LoginVerifyCodeActivity.class ||
                    cxt.getClass() == AliPhoneNumberAuthActivity.class ||
                    cxt.getClass() == UnionClientReciveActivity.class) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }


    public void removeUnionCallBack(LoginCallback2 loginCallback2) {
        if (callbackReferences != null) {
            // `List.remove(Object)` drops only the first match, so a listener added twice stays
            // registered once.
            callbackReferences.remove(loginCallback2);
        }
    }


    public void enterNextLoginPage() {
        LoginDialogManager.getInstance().enterNextPage();
    }

    public void setUserProtocolStatus(boolean status) {
        LoginStatus.setProtocolStatus(status);
    }

    public void onBusinessLoginResult(boolean isAllLogin, boolean success) {
        // The `all` event is always reported. The `ym` event is added only when `isAllLogin` is
        // false.
        String status = success ? "success" : "failed";
        StatisticsReporter.report("ywdl", "all", status);//所有登录页登录的统计
        if (!isAllLogin) {
            StatisticsReporter.report("ywdl", "ym", status);
        }
    }

    /**
     * 设置图片加载监听
     *
     * @param listener
     */
    public void setImageLoaderListener(ImageLoaderListener listener) {
        UserCenter2345Library.getInstance().addImageLoaderListener(listener);
    }

    //*****************************被弃用的属性*****************************//


    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public boolean isLmCancleVisible() {
        // Always false, whatever was passed to the matching setter, which stores nothing.
        return false;
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public void setLmCancleVisible(boolean lmCancleVisible) {
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public boolean isLmNoLoginToSeeVisible() {
        return false;
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public void setLmNoLoginToSeeVisible(boolean lmNoLoginToSeeVisible) {
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public boolean isLMWelcomeToLogin() {
        return false;
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public void setLMWelcomeToLogin(boolean lmWelcomeToLogin) {
    }

    /**
     * @deprecated 废除跳转样式
     */
    @Deprecated
    public void toLMLoginActivity(Context cxt) {
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public boolean getDismissProgressByApp() {
        return false;
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public void setDismissProgressByApp(boolean dismissProgressByApp) {
    }

    /**
     * @deprecated 废除属性
     */
    @Deprecated
    public UserCenterSDK setLoginCallBack(ILoginCallBack callBack) {
        // The callback is not stored. The login wrapper comes only from `toLoginActivity`, and
        // this returns the same instance so call chains still compile.
        return this;
    }

    /**
     * @deprecated 废除统计回调
     */
    @Deprecated
    public void setGetAvatorCallback(GetAvatorCallback callback, String from) {
    }

    /**
     * @deprecated 废除统计回调
     */
    @Deprecated
    public void setUploadAvatorCallback(UploadAvatorCallback callback, String from) {

    }

    /**
     * @deprecated 废除统计回调
     */
    @Deprecated
    public void setGetAvatorCallback(GetAvatorCallback callback) {

    }
}
