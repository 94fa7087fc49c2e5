/*
 * Runs the login screen's flows: password login, phone-code login, and QQ or WeChat login, each
 * ending in a user-info fetch and a success call to the host's login callback. A password login
 * goes requestFToken, then loginWithPassword, then fetchUserInfo with type 3. A code login goes
 * sendPhoneCode, then loginByPhoneCode2, then fetchUserInfo with type 2. Each public entry point
 * first checks the context, the view and the agreement, and hands the same arguments to the
 * interceptor when the agreement check fails. The network calls share mCookie and mSessionId,
 * while the third-party flow shares mIsLoading with a delayed loading check run by mHandler.
 */
package com.zendevan.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevan.R;
import com.zendevan.ThirdPartLoginHelper;
import com.zendevan.UserCenterSDK;
import com.zendevan.activity.UCThirdBindPhoneActivity;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.helper.LoginStateHelper;
import com.zendevan.helper.ToastHelper;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginModelV2;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.callback.ThirdPartLoginResultCallback;
import com.zendevan.library1.network.callback.UserCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsHelper;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.thirdpart.UcCommonThirdCallback;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.manager.ActivityStackManager;
import com.zendevan.view.CaptchaDialog;
import com.zendevan.view.login.LoginView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The view is kept for the presenter's whole life and is never cleared here, so the network
 * callbacks check mLoginView for null themselves before using it.
 */
public class LoginPresenterImpl implements LoginPresenter {
    private LoginView mLoginView;
    /**
     * Taken from the captcha dialog in sendPhoneCode and replaced by any non-empty sessionId in
     * its response; loginByPhoneCode2 sends this value with the code, so a code login depends on
     * an earlier send or on setSessionId.
     */
    private String mSessionId; //弹窗的sessionId
    /**
     * Starts empty and is sent with each token request; it is replaced only when a token response
     * carries a Set-Cookie containing PHPSESSID, so otherwise the last such cookie is reused for
     * the password login and the captcha dialog.
     */
    private String mCookie = "";
    /**
     * Built in the constructor and set to null by release; after that, a failed agreement check
     * simply returns.
     */
    private LoginInterceptor mInterceptor; //登录拦截器
    /**
     * Assigned only by loginWithQq; handleActivityResult forwards results to whatever instance it
     * holds.
     */
    private ThirdPartLoginInterface mThirdPartLogin;
    /**
     * Set by the third-party onStart and cleared by success, failure, cancel and bind-phone; the
     * delayed check in handleLoadingMessage reads it to decide whether the flow has stalled.
     */
    private boolean mIsLoading = false;//第三方登录过程中是否显示着loading
    /**
     * Handler with a callback and no Looper argument binds to the current thread's Looper, so the
     * presenter must be built on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler(this::handleLoadingMessage);

    /**
     * 第三方登录回调
     */
    private UcCommonThirdCallback mThirdPartCallback = new UcCommonThirdCallback() {
        @Override
        public void onStart() {
            UcLog.i("third login onStart");
            showLoading("登录中...");
            mIsLoading = true;
        }

        @Override
        public void onSuccess(User user, String cookie) {
            UcLog.i("third login onSuccess");
            mIsLoading = false;
            // The login broadcast, the host success call and the BI log run only when the host
            // registered a login callback; the page can still close below without one.
            ILoginCallBack iLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
            if (iLoginCallBack != null) {
                LoginStateHelper.notifyLogin(true); // 此次登录的方式是第三方登录，广播下

                // WeChat reports login type 4 to the host, and any other tag (QQ here) reports 5.
                if (TextUtils.equals("weixin", getLoginType())) { //微信登录
                    iLoginCallBack.onLoginSuccess(cookie, user, 4);
                } else {
                    iLoginCallBack.onLoginSuccess(cookie, user, 5);
                }

                if (mLoginView != null) { //BI日志
                    String loginType = TextUtils.equals(getLoginType(), "weixin")
                            ? "wx" : "qq";
                    mLoginView.logEvent(loginType, "success");
                }
            }

            // When autoFinish is off, this path neither dismisses the loading nor closes the page.
            if (UserCenterConfig.autoFinish && mLoginView != null) {
                dismissLoading();
                mLoginView.closePage();
            }
        }

        @Override
        public void onFailed(int errorCode, boolean showToast) {
            UcLog.i("third login onFailed");
            dismissLoading();
            // Closes an activity through the stack manager, which the loading timeout path also
            // does.
            ActivityStackManager.getInstance().finishActivity();
            mIsLoading = false;
            if (mLoginView != null) {
                //BI日志
                String loginType = TextUtils.equals(getLoginType(), "weixin")
                        ? "wx" : "qq";
                mLoginView.logEventWithCode(loginType, "failed", String.valueOf(errorCode));

                // When showToast is false, the failure is still logged but the user sees nothing.
                if (showToast) {
                    mLoginView.showError(-1, "登录失败，请稍后重试!");
                }
            }
        }

        @Override
        public void onCancel() {
            UcLog.i("third login onCancel");
            dismissLoading();
            ActivityStackManager.getInstance().finishActivity();
            mIsLoading = false;

            if (mLoginView != null) {
                //BI日志
                String loginType = TextUtils.equals(getLoginType(), "weixin")
                        ? "wx" : "qq";
                mLoginView.logEvent(loginType, "cancel");
            }
        }

        @Override
        public void onAuthSuccess(LoginModelV2 model) {
            // A null model logs nothing.
            if (model == null) {
                return;
            }
            // 记录是普通登录还是注册登录
            if (mLoginView != null) {
                String loginType = TextUtils.equals(getLoginType(), "weixin") ?
                        "wx" : "qq";

                // Values other than 1 and 2 are not logged.
                if (model.loginType == 1) {
                    //BI日志
                    StatisticsHelper.onEvent("yhzxdl", "", "ptdl");
                    mLoginView.logEvent(loginType, "ptdl");

                } else if (model.loginType == 2) {
                    //BI日志
                    StatisticsHelper.onEvent("yhzxdl", "", "zcdl");
                    mLoginView.logEvent(loginType, "zcdl");
                }
            }
        }

        @Override
        public void onBindPhone(String actName, String bindType, String actInfo) {
            UcLog.i("third login onBindPhone");
            dismissLoading();
            // Clearing the flag here keeps the delayed loading check from finishing an activity
            // while the bind-phone page opens.
            mIsLoading = false;

            dispatchBindPhone(actName, bindType, actInfo);

            if (mLoginView != null) {
                String loginType = TextUtils.equals(getLoginType(), "weixin") ?
                        "wx" : "qq";
                mLoginView.logEvent(loginType, "bind");
            }

        }
    };

    public LoginPresenterImpl(LoginView loginView) {
        mLoginView = loginView;
        // The interceptor gets a reference back to this presenter.
        mInterceptor = createInterceptor();
        mInterceptor.setPresenter(this);
    }

    /**
     * Only message 2345 is acted on. Returning false lets the Handler's own handleMessage run as
     * well, which does nothing by default.
     */
    private boolean handleLoadingMessage(Message msg) {
        UcLog.i("checkLoading Handler handle msg");
        if (msg != null && msg.what == 2345) {
            // Example: onStart sets mIsLoading, the host calls checkLoading, and 800 ms later the
            // message arrives; if no final third-party callback came in between, the loading is
            // dismissed and an activity is finished.
            if (mIsLoading) { //超时后，Loading还是true，执行finish
                UcLog.i("checkLoading Handler dismissLoading");
                dismissLoading();
                ActivityStackManager.getInstance().finishActivity();
                mIsLoading = false;
            } else {
                UcLog.i("checkLoading Handler don't need dismissLoading");
            }
        }

        return false;
    }

    private LoginInterceptor createInterceptor() {
        // Only the two click hooks are overridden. handleProtocolClick compares its second
        // argument, which here is the tag, with the protocol title string.
        return new LoginInterceptor() {

            @Override
            public void onProtocolClick(String tag, String data) {
                handleProtocolClick(tag, tag);
            }

            @Override
            public void onPrivacyClick() {
            }

        };
    }

    /**
     * This helper and dismissLoading do nothing when there is no view.
     */
    private void showLoading(String message) {
        if (mLoginView != null) {
            mLoginView.showLoading(message);
        }
    }

    private void dismissLoading() {
        if (mLoginView != null) {
            mLoginView.dismissLoading();
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * First step of the password login: it fetches unf and flToken, then either logs in at once or
     * shows a captcha, depending on isDynamicPwd.
     */
    @Override
    public void requestFToken(final Context context, final CaptchaDialog captchaDialog, final boolean isDynamicPwd) {
        // Returns silently when the context is unusable or the account and password inputs are
        // hidden.
        if ((!ContextUtils.checkContext(context)) ||// 上下文不存在
            mLoginView == null ||
            !mLoginView.isAccountInputVisible()) {// 账户密码输入框隐藏了
            return;
        }

        // When the agreement isn't accepted, the interceptor receives the same arguments and no
        // token is requested.
        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.requestFToken(context, captchaDialog, isDynamicPwd);
            }
            return;
        }

        // The version code is sent in both version fields.
        String vn = String.valueOf(PackageUtils.getVersionCode(context));
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance()
                .fetchFToken(UserCenterConfig.MID, vn, vn, mCookie);
        // A null request returns without showing an error or logging.
        if (userCenterRequest == null) {
            return;
        }
        // The callback casts the raw Object to Response2345 and routes it to the local helpers
        // below.
        userCenterRequest.execute(new Response2345Callback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((Response2345) object);
            }
            @Override
            public void onResultFailed(Object object) {
                handleResultFailed((Response2345) object);
            }

            public void handleResponse(Response2345 response2345) {
                super.onResponse(response2345);
                if ((response2345 != null)
                    && (!TextUtils.isEmpty(response2345.data))) {
                    try {
                        JSONObject dataJson = new JSONObject(response2345.data);
                        // optString returns an empty string for a missing key, so unf and flToken
                        // may be empty and are still passed on.
                        final String unf = dataJson.optString("unf");
                        final String flToken = dataJson.optString("flToken");
                        if (!TextUtils.isEmpty(response2345.Set_Cookie)
                            && response2345.Set_Cookie.contains("PHPSESSID")) {
                            mCookie = response2345.Set_Cookie;
                        }

                        // With isDynamicPwd the login waits for a captcha code; without it, the
                        // login runs at once with an empty code.
                        if (isDynamicPwd) {
                            if (!ContextUtils.checkContext(context)) { //判断是否Context
                                return;
                            }

                            // The dialog is given the cookie as its session id. Each call sets a
                            // new confirm listener, so a retry after a 304 replaces the previous
                            // one.
                            if (captchaDialog != null) {
                                captchaDialog.setSessionId(mCookie);
                                captchaDialog.show(); // 创建一个验证码弹窗，然后显示出来
                                captchaDialog.setOnConfirmListener(new CaptchaDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(CaptchaDialog dialog) {
                                        // mCookie is read when the user confirms, not when the
                                        // listener is created, so a cookie from a later token
                                        // response is used.
                                        loginWithPassword(context, unf, flToken, mCookie, captchaDialog);
                                    }
                                });
                            } else {
                                // Without a dialog, the view builds its own captcha dialog from
                                // the cookie, unf and flToken.
                                if (mLoginView != null) { // 展示验证码弹窗
                                    mLoginView.showCaptchaDialog(mCookie, unf, flToken);
                                }
                            }
                        } else {
                            loginWithPassword(context, unf, flToken, mCookie, null);
                        }
                    } catch (Exception e) {
                        // JSON parse errors go through onError, which shows a generic error and
                        // logs an mm failure.
                        onError(e);
                    }
                } else { // 返回信息异常
                    // A null response or empty data shows a generic error without a BI log.
                    if (mLoginView != null) {
                        mLoginView.showError(-1, "");
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                if (mLoginView != null) {
                    mLoginView.showError(-1, "");
                    mLoginView.logEvent("mm", "failed");
                }
            }

            public void handleResultFailed(Response2345 response2345) {
                if (mLoginView != null) {
                    //BI日志
                    mLoginView.logEventWithCode("mm",
                            "failed",
                            response2345 == null ? "" : String.valueOf(response2345.code));

                    // A null response is shown as code -1 and logged with an empty code.
                    int code = response2345 == null ? -1 : response2345.code;
                    mLoginView.showError(code, "");
                }
            }

        });

    }

    /**
     * @param loginType 2：验证码登录；3：密码登录
     */
    public void fetchUserInfo(final String fToken, final int loginType) {
        // An empty token only logs the failure; no error is shown and the loading is not
        // dismissed.
        if (TextUtils.isEmpty(fToken)) {
            if (loginType == 2) {
                //BI日志
                StatisticsHelper.onEvent("inputyzm", "yzm", "failed");
            } else if (mLoginView != null) {
                String _loginType = loginType == 3 ? "mm" : "phone";
                mLoginView.logEvent(_loginType, "failed");
            }
            return;
        }

        UserCenterRequest request = UserCenter2345Manager.getInstance().userInfo(fToken);
        // A null request is handled the same way as an empty token.
        if (request == null) {
            if (loginType == 2) {
                //BI日志
                StatisticsHelper.onEvent("inputyzm", "yzm", "failed");
            } else if (mLoginView != null) {
                String _loginType = loginType == 3 ? "mm" : "phone";
                mLoginView.logEvent(_loginType, "failed");
            }
            return;
        }

        request.execute(new UserCallback() {

            @Override
            public void onResponse(Object object) {
                handleResponse((User) object);
            }

            @Override
            public void onResultFailed(Object object) {
                handleResultFailed((User) object);
            }

            @Override
            public void onError(Exception ex) {
                dismissLoading();
                UcLog.i("login getUserInfo onError----> " + (ex == null ? "" : ex.getMessage()));
                if (mLoginView != null) {
                    mLoginView.showError(-1, "");

                    if (loginType == 2) {
                        //BI日志
                        StatisticsHelper.onEvent("inputyzm", "yzm", "failed");
                    } else {
                        String _loginType = loginType == 3 ? "mm" : "phone";
                        mLoginView.logEvent(_loginType, "failed");
                    }
                }
            }

            public void handleResponse(User userCallback) {
                UcLog.i("login getUserInfo onResponse----> " + (userCallback == null ? "" : userCallback.toString()));
                ILoginCallBack iLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                if (iLoginCallBack != null) {
                    LoginStateHelper.notifyLogin(true); // 此次登录的方式是常规登录，广播下
                    // The host receives fToken as the cookie, together with the user and the
                    // loginType passed in.
                    iLoginCallBack.onLoginSuccess(fToken, userCallback, loginType);
                    // The phone is saved for type 2 and the account for type 3; other types save
                    // nothing.
                    if (loginType == 2) {
                        savePhoneNumber();
                    } else if (loginType == 3) {
                        saveAccount();
                    }
                    if (mLoginView != null) {
                        // Clearing the input must come after the saves above, which read the phone
                        // and account from the view; reversing the order would find empty inputs
                        // and save nothing.
                        mLoginView.clearInput(); // 清空数据

                        if (loginType == 2) { // 登录成功的BI日志，登录方式为验证码
                            StatisticsHelper.onEvent("inputyzm", "yzm", "success");
                        } else { // 登录成功的BI日志，登录方式为密码或手机
                            String _loginType = loginType == 3 ? "mm" : "phone";
                            mLoginView.logEvent(_loginType, "success");
                        }
                    }
                }

                // The loading and the page stay up here when autoFinish is off.
                if (UserCenterConfig.autoFinish && mLoginView != null) {
                    dismissLoading();
                    mLoginView.closePage();
                }
            }

            public void handleResultFailed(User userCallback) {
                dismissLoading();
                UcLog.i("login getUserInfo onResultFailed----> " + (userCallback == null ? "" : userCallback.toString()));

                if (mLoginView == null) {
                    return;
                }

                // The user always sees code -1; the server code goes only to the BI log.
                mLoginView.showError(-1, "");

                if (loginType == 2) {
                    //BI日志
                    StatisticsHelper.onEventWithCode("inputyzm",
                            "yzm",
                            "failed",
                            userCallback == null ? "" : String.valueOf(userCallback.code));
                } else {
                    String _loginType = loginType == 3 ? "mm" : "phone";
                    mLoginView.logEventWithCode(_loginType,
                            "failed",
                            userCallback == null ? "" : String.valueOf(userCallback.code));
                }
            }

        });
    }

    /**
     * Second step of the password login: it reads the account and password from the view and sends
     * them with the token, the cookie and any captcha code.
     */
    @Override
    public void loginWithPassword(final Context context, String unf, String flToken, String cookie,
                                  final CaptchaDialog captchaDialog) {
        if (!ContextUtils.checkContext(context) || (mLoginView == null)) {
            return;
        }

        // When the agreement isn't accepted, the interceptor gets the same arguments.
        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.loginWithPassword(context, unf, flToken, cookie, captchaDialog);
            }
            return;
        }

        // The click is logged only after the agreement check passes.
        mLoginView.logEvent("login", "click"); //BI日志

        String account = mLoginView.getAccount();
        String password = mLoginView.getPassword();

        // Without a dialog the captcha code is empty, as on the non-captcha path.
        String code = captchaDialog == null ? "" : captchaDialog.getCode();

        UserCenterRequest request = UserCenter2345Manager.getInstance().loginPassword(account,
                password, cookie, flToken, unf, code);

        // A null request returns without feedback.
        if (request == null) {
            return;
        }

        request.execute(new ThirdPartLoginResultCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((LoginModelV2) object);
            }

            @Override
            public void onResultFailed(Object object) {
                handleResultFailed((LoginModelV2) object);
            }

            public void handleResponse(LoginModelV2 loginModel) {
                // A null model shows a generic error and logs an mm failure.
                if (loginModel == null) {
                    if (mLoginView != null) {
                        mLoginView.showError(-1, "");
                        //BI日志
                        mLoginView.logEvent("mm", "failed");
                    }
                    return;
                }

                if (captchaDialog != null) {
                    // 304 on a captcha login keeps the dialog open, shows its error tips with a new
                    // captcha and fetches a fresh token into the same dialog. requestFToken sets a new confirm listener,
                    // then this method returns before the dialog is reset.
                    if (loginModel.code == 304) //token异常
                    {
                        captchaDialog.onVerifyFailed();
                        requestFToken(context, captchaDialog, true);

                        //BI日志
                        if (mLoginView != null) {
                            mLoginView.logEventWithCode("mm",
                                    "failed", String.valueOf(loginModel.code));
                        }
                        return;
                    } else {
                        // Any code other than 304 clears the error tips and closes the dialog
                        // before the result is handled.
                        captchaDialog.hideErrorTips();
                        captchaDialog.dismiss();
                    }
                }

                // Success needs both isSuccess and a non-empty cookie; a success without a cookie
                // falls through to the code checks and ends in the generic error.
                if (loginModel.isSuccess() && !TextUtils.isEmpty(loginModel.cookie)) {
                    //BI日志
                    StatisticsHelper.onEvent("yhzxdl","","ptdl");
                    StatisticsHelper.onEvent("mmlogin","mm","ptdl");
                    //请求该用户信息
                    fetchUserInfo(loginModel.cookie, 3);
                } else if (loginModel.code == 400) { //验证失败
                    if (mLoginView != null) {
                        mLoginView.showVerifyFailed(loginModel.msg);
                        //BI日志
                        mLoginView.logEventWithCode("mm",
                                "failed",
                                String.valueOf(loginModel.code));
                    }
                } else if (loginModel.code == 305) { //产生了拦截，刷新验证码
                    // Example: with code 305, requestFToken runs with no dialog and isDynamicPwd
                    // true, so a new token is fetched and the view's own captcha dialog is shown.
                    if (mLoginView != null) {
                        requestFToken(context, null, true);

                        //BI日志
                        mLoginView.logEventWithCode("mm",
                                "failed",
                                String.valueOf(loginModel.code));
                    }
                } else {
                    if (mLoginView != null) {
                        mLoginView.showError(-1, "");

                        //BI日志
                        mLoginView.logEventWithCode("mm",
                                "failed",
                                String.valueOf(loginModel.code));
                    }
                }
            }

            public void handleResultFailed(LoginModelV2 data) {
                if (mLoginView != null) {
                    // A null result is shown as -1 and logged with an empty code.
                    mLoginView.showError(data == null ? -1 : data.code, "");

                    //BI日志
                    mLoginView.logEventWithCode("mm",
                            "failed",
                            data == null ? "" : String.valueOf(data.code));
                }
            }

            @Override
            public void onError(Exception ex) {
                if (mLoginView != null) {
                    mLoginView.showError(-1, "");
                    //BI日志
                    mLoginView.logEvent("mm", "failed");
                }
            }

        });
    }

    /**
     * 配置的登录方式名称列表，未配置或无效时为手机号登录
     */
    @Override
    public List<String> getLoginTypes() {
        // Entries are matched to UcLoginType constants by name, keeping the configured order; a
        // repeated entry adds its type name again.
        List<String> types = new ArrayList<>();

        try {
            List<Enum<UcLoginType>> list = UserCenterConfig.getLoginType();

            // Example: a configured list whose entries match no constant leaves types empty, so
            // PHONE is added, and the result is never empty.
            if (list != null && list.size() > 0) {

                for (Enum<UcLoginType> ucLoginType : list) {

                    UcLoginType[] enumArray = UcLoginType.values();

                    for (UcLoginType type : enumArray) {

                        if (TextUtils.equals(ucLoginType.name(), type.name())) {
                            types.add(type.getTypeName());
                        }

                    }

                }

                // 无效情况，兼容一点手机号
                if (types.size() == 0) {
                    types.add(UcLoginType.PHONE.getTypeName());
                }
            } else { // 未配置登录方式时，添加手机号，防止登录方式为空
                types.add(UcLoginType.PHONE.getTypeName());
            }

            return types;
        } catch (Exception e) {
            e.printStackTrace();
            types.clear();
            types.add(UcLoginType.PHONE.getTypeName());
            return types;
        }
    }

    @Override
    public void loginWithQq(Activity activity) {
        // A context check, a view check and a null check on the callback come first; after release
        // the callback is null, so this returns.
        if (!ContextUtils.checkContext(activity) || mLoginView == null
            || mThirdPartCallback == null) {
            return;
        }

        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.loginWithQq(activity);
            }
            return;
        }

        // setLoginType returns the callback, so it is tagged and passed in one step; the returned
        // login object is kept for activity results.
        mThirdPartLogin = ThirdPartLoginHelper.loginWithQq(activity, mThirdPartCallback.setLoginType("qq"));
    }

    @Override
    public void loginWithWeixin(Activity activity) {
        if (!ContextUtils.checkContext(activity) || mLoginView == null
            || mThirdPartCallback == null) {
            return;
        }

        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.loginWithWeixin(activity);
            }
            return;
        }

        // The WeChat login object isn't stored, so handleActivityResult still forwards to the last
        // QQ instance, if any.
        ThirdPartLoginHelper.loginWithWeixin(activity, mThirdPartCallback.setLoginType("weixin"));

    }

    /**
     * Does nothing until loginWithQq has run.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mThirdPartLogin != null) {
            mThirdPartLogin.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sendPhoneCode(String countryCode, String phone, final CaptchaDialog captchaDialog) {
        // The phone input is checked first, then the network, then the agreement, so an invalid
        // phone never shows the network toast.
        if ((mLoginView == null) || (!mLoginView.checkPhoneInput())) {
            return;
        }

        //判断网络状态
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            ToastHelper.showNetworkError(mLoginView.getActivity());
            return;
        }

        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.sendPhoneCode(countryCode, phone, captchaDialog);
            }
            return;
        }

        // Only the first send, made without a dialog, is logged as a click; captcha retries are
        // not.
        if (captchaDialog == null) {
            mLoginView.logEvent("hqyzm", "click"); //BI日志
        }

        // A send without a dialog resets the session id to empty; a send from the dialog reuses
        // the dialog's session.
        mSessionId = captchaDialog == null ? "" : captchaDialog.getSessionId();
        UserCenterRequest request = UserCenter2345Manager.getInstance().sendCodeForPhoneLogin(
                countryCode, phone, mSessionId);

        if (request == null) {
            return;
        }
        // The loading is shown only once a request exists.
        showLoading("");
        request.execute(new ThirdPartLoginResultCallback() {

            @Override
            public void onResponse(Object object) {
                handleResponse((LoginModelV2) object);
            }

            @Override
            public void onResultFailed(Object object) {
                handleResultFailed((LoginModelV2) object);
            }

            public void handleResponse(LoginModelV2 model) {
                dismissLoading();
                if (model == null) {
                    if (mLoginView != null) {
                        ToastHelper.showErrorToast(mLoginView.getActivity(), "发送失败");
                        //BI日志
                        mLoginView.logEvent("hqyzm", "failed");
                    }
                    return;
                }

                // A session id from the server replaces the stored one, to be sent later by
                // loginByPhoneCode2.
                if (!TextUtils.isEmpty(model.sessionId)) {
                    mSessionId = model.sessionId;
                }

                // With the dialog open, 200 closes it and starts the countdown, 304 reloads the
                // captcha in the same dialog, and any other code closes it and shows the error.
                if (captchaDialog != null && captchaDialog.isShowing()) {
                    if (model.code == 200) {
                        captchaDialog.dismiss();
                        if (mLoginView != null) { //BI日志
                            ToastHelper.showToast(mLoginView.getActivity(), "发送成功");
                            mLoginView.startCountDown();
                            mLoginView.logEvent("hqyzm","success");
                        }
                    } else if (model.code == 304) {
                        if (mLoginView != null) { //BI日志
                            mLoginView.logEvent("hqyzm", "failed");
                        }
                        captchaDialog.loadCaptcha();
                    } else {
                        captchaDialog.dismiss();
                        if (mLoginView != null) {
                            //BI日志
                            mLoginView.logEvent("hqyzm", "failed");
                            mLoginView.showError(model.code, model.msg);
                        }
                    }
                } else {
                    if (mLoginView != null) {
                        // Without an open dialog, 305 passes the current session id to the view
                        // for verification instead of showing an error.
                        if (model.code == 305) {
                            // 需要把 sessionId 交给页面去做验证
                            mLoginView.startCaptchaVerify(mSessionId);
                        } else if (model.code == 200) {
                            //BI日志
                            ToastHelper.showToast(mLoginView.getActivity(), "发送成功");
                            mLoginView.startCountDown();
                            mLoginView.logEvent("hqyzm","success");
                        } else {
                            mLoginView.showError(model.code, model.msg);
                            //BI日志
                            mLoginView.logEvent("hqyzm", "failed");
                        }
                    }
                }

            }

            @Override
            public void onError(Exception ex) {
                dismissLoading();
                if (mLoginView != null) {
                    ToastHelper.showErrorToast(mLoginView.getActivity(), "发送失败");
                    mLoginView.logEvent("hqyzm", "failed");
                }
            }

            public void handleResultFailed(LoginModelV2 error) {
                dismissLoading();
                if (mLoginView != null) {
                    ToastHelper.showErrorToast(mLoginView.getActivity(), "发送失败");
                    mLoginView.logEvent("hqyzm", "failed");
                }
            }

        });
    }

    /**
     * 通过验证码登录
     */
    @Override
    public void loginByPhoneCode2(String phone, String code) {
        if (mLoginView == null || (!mLoginView.checkPhoneCodeInput())) {
            return;
        }

        //判断网络状态
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            ToastHelper.showNetworkError(mLoginView.getActivity());
            return;
        }

        if (!mLoginView.checkAgreement(true, mInterceptor)) { //未通过校验
            if (mInterceptor != null) {
                mInterceptor.loginByPhoneCode(phone, code);
            }
            return;
        }

        // mSessionId comes from the last sendPhoneCode response or dialog, or from setSessionId.
        UserCenterRequest request = UserCenter2345Manager.getInstance().loginByPhoneCode(phone,
                code, mSessionId);
        if (request == null) {
            return;
        }

        StatisticsHelper.onEvent("inputyzm", "yzm", "check"); //BI日志
        // The loading stays up through the user-info fetch on success; fetchUserInfo dismisses it
        // on failure, or closes the page when autoFinish is on.
        showLoading("登录中...");

        request.execute(new ThirdPartLoginResultCallback() {

            @Override
            public void onResponse(Object object) {
                handleResponse((LoginModelV2) object);
            }

            @Override
            public void onResultFailed(Object object) {
                handleResultFailed((LoginModelV2) object);
            }

            public void handleResponse(LoginModelV2 loginModel) {
                // With no view, this returns without dismissing the loading.
                if (mLoginView == null) {
                    return;
                }

                // 发生异常，失败
                if (loginModel == null) { //BI日志
                    dismissLoading();
                    mLoginView.showError(-1, "");
                    StatisticsHelper.onEvent("inputyzm", "yzm", "failed");
                    return;
                }

                // 登录成功
                if (loginModel.code == 200 && !TextUtils.isEmpty(loginModel.cookie)) {
                    fetchUserInfo(loginModel.cookie, 2);

                    //BI日志
                    if (loginModel.loginType == 1) {
                        StatisticsHelper.onEvent("yhzxdl", "", "ptdl");
                        StatisticsHelper.onEvent("inputyzm", "yzm", "ptdl");
                    } else if (loginModel.loginType == 2) {
                        StatisticsHelper.onEvent("yhzxdl", "", "zcdl");
                        StatisticsHelper.onEvent("inputyzm", "yzm", "zcdl");
                    }
                } else { // 接口返回失败
                    dismissLoading();
                    mLoginView.showError(loginModel.code, loginModel.msg);

                    //BI日志
                    StatisticsHelper.onEventWithCode("inputyzm",
                            "yzm",
                            "failed",
                            String.valueOf(loginModel.code));
                }

            }

            @Override
            public void onError(Exception ex) {
                dismissLoading();
                if (mLoginView != null) {
                    mLoginView.showError(-1, "");
                    StatisticsHelper.onEvent("inputyzm", "yzm", "failed"); //BI日志
                }
            }

            public void handleResultFailed(LoginModelV2 model) {
                dismissLoading();
                if (mLoginView != null) {
                    // A null model is shown as -1; otherwise the server code is both shown and
                    // logged.
                    if (model == null) {
                        //BI日志
                        StatisticsHelper.onEvent("inputyzm", "yzm", "failed");
                        mLoginView.showError(-1, "");
                    } else {
                        //BI日志
                        StatisticsHelper.onEventWithCode("inputyzm",
                                "yzm",
                                "failed",
                                String.valueOf(model.code));
                        mLoginView.showError(model.code, "");
                    }
                }
            }

        });
    }

    /**
     * 处理绑定手机号相关事件：
     * <p>
     * bindType: phone => 绑定手机号；shanyan => 一键绑定，未开启时同样走绑定手机号页面
     */
    private void dispatchBindPhone(String actName, String bindType, String actInfo) {
        if (TextUtils.isEmpty(bindType)) {
            dismissLoading();
            return;
        }

        if (TextUtils.equals("phone", bindType)) {
            dismissLoading();
            startBindPhoneActivity(mLoginView, actName, actInfo);
        } else if (TextUtils.equals("shanyan", bindType)) {
            if (!UserCenterConfig.isFastVerifyEnable()) {
                dismissLoading();
                startBindPhoneActivity(mLoginView, actName, actInfo);
            } else if (mLoginView != null && mLoginView.getActivity() != null) {
                startBindPhoneActivity(mLoginView, actName, actInfo);
            }
        } else {
            dismissLoading();
        }

    }

    /**
     * @param actName 操作类型
     * @param actInfo 业务数据
     */
    private static void startBindPhoneActivity(LoginView loginView, String actName, String actInfo) {
        // Does nothing when there is no view or its activity fails the context check.
        if (loginView == null || !ContextUtils.checkContext(loginView.getActivity())) {
            return;
        }

        Activity act = loginView.getActivity();
        Intent intent = new Intent(act, UCThirdBindPhoneActivity.class);
        // The bind-phone activity receives the action name and the info under these two extra
        // keys.
        intent.putExtra("PARAM_ACT", actName);
        intent.putExtra("PARAM_INFO", actInfo);
        act.startActivity(intent);
    }

    /**
     * A data value equal to the protocol title string reports the protocol string to the host; any
     * other value reports the privacy string. Nothing happens without a host callback.
     */
    public void handleProtocolClick(String buttonText, String data) {
        String str = UserCenterSDK.getInstance().getContext().getString(R.string.login_user_protocol_title);
        ILoginCallBack iLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (iLoginCallBack != null) {
            if (TextUtils.equals(data, str)) {
                iLoginCallBack.onProtocolClick(UserCenterSDK.getInstance().getContext().getString(
                        R.string.uc_login_protocol_str));
            } else {
                iLoginCallBack.onPrivacyClick(UserCenterSDK.getInstance().getContext().getString(
                        R.string.uc_login_privacy_str));
            }
        }
    }

    /**
     * 检测下loading是否退出
     */
    @Override
    public void checkLoading() {
        UcLog.i("checkLoading");
        if (mHandler != null) {
            // Each call posts another delayed check. The runnable only sends a message, so the
            // decision is made in handleLoadingMessage against mIsLoading at that time.
            mHandler.postDelayed(LoginPresenterImpl.this::onLoadingTimeout, 800L);
        }
    }

    /**
     * 延时到期后通知handler检查loading是否还在显示
     */
    private void onLoadingTimeout() {
        if (mHandler == null) {
            return;
        }

        // The message code must match the 2345 that handleLoadingMessage checks.
        mHandler.sendEmptyMessage(2345);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Afterwards the QQ and WeChat entry points return early and the other flows skip the
        // interceptor. mLoginView is kept, so requests still in flight can reach the view.
        mInterceptor = null;
        mThirdPartCallback = null;

        if (mHandler != null) {
            // A null token removes every pending runnable and message, including loading checks
            // not yet run.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 保存手机号
     */
    private void savePhoneNumber() {
        Context context = UserCenterSDK.getInstance().getContext();
        // Returns when the SDK context or the view is missing.
        if (context == null || mLoginView == null) {
            return;
        }

        String phone = mLoginView.getPhone();
        // An empty phone leaves any earlier saved value in place.
        if (!TextUtils.isEmpty(phone)) {
            DataUtil.setStringToSharedPre(context, "KEY_LOGIN_PHONE", phone);
        }
    }

    /**
     * 记录当前登录（账户密码方式）使用的账号
     */
    private void saveAccount() {
        Context context = UserCenterSDK.getInstance().getContext();
        if (context == null || mLoginView == null) {
            return;
        }

        String account = mLoginView.getAccount();
        // Like savePhoneNumber, an empty account leaves the earlier saved value as it is.
        if (!TextUtils.isEmpty(account)) {
            DataUtil.setStringToSharedPre(context, "KEY_LOGIN_ACCOUNT", account);
        }
    }

}
