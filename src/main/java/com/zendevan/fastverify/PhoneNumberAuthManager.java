/*
 * Keeps one process-wide holder of the phone-number auth implementation and routes its outcomes to
 * the host app. init builds the implementation once and gives it an AuthCallback. A token from
 * that callback is exchanged through LoginHelper.loginFastVerify2, whose UserInfoRequestCallBack
 * either reports success to the host's ILoginCallBack or falls back to the switch-login dialog.
 * Failure paths end in other login pages, that dialog, or closing the auth page and host activity.
 * The loading dialog that the implementation shows is tracked here through a weak reference, so
 * either side can dismiss it.
 */
package com.zendevan.fastverify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dalrevex.login.LoginHelper;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.helper.LoadingDialogHelper;
import com.zendevan.helper.LoginStatus;
import com.zendevan.fastverify.ali.AliPhoneAuthImpl;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.UcLog;
import com.zendevan.view.CommonDialogBuilder;

import java.lang.ref.WeakReference;

/**
 * 号码认证管理
 */

public class PhoneNumberAuthManager {
    //volatile 防止指令重排
    private static volatile PhoneNumberAuthManager instance;
    /**
     * Set only by init. It stays null if init was never called with a non-null context, and
     * callers such as the auth page then skip login.
     */
    private AuthInterface authInterface;

    /**
     * Weak, so this singleton does not keep a dismissed dialog or its activity alive. It is null
     * until the first showLoadingDialog.
     */
    private WeakReference<Dialog> loadingDialogRef = null;


    //设置私有，禁止类外实例化
    private PhoneNumberAuthManager() {

    }

    /**
     * Double-checked locking. The unlocked check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each creating one.
     * The volatile field makes the fully built object visible to the unlocked read.
     */
    public static PhoneNumberAuthManager getInstance() {
        if (instance == null) {
            synchronized (PhoneNumberAuthManager.class){
                if (instance == null){
                    instance = new PhoneNumberAuthManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A second call after a successful init does nothing, so the callbacks and the
        // implementation are built once. A null context leaves the error flag and the stored
        // preference untouched.
        if (authInterface != null) return;
        if (context != null) {
            // Both callbacks are built first and capture context. The fallbacks below therefore
            // use the context given to the first successful init for as long as the manager lives.
            try {
                // 拉取登录页面信息回调
                final UserInfoRequestCallBack userInfoRequestCallBack = new UserInfoRequestCallBack() {
                    @Override
                    public void onSuccess(User data, String json) {
                        UcLog.i("toLoginActivity fastVerify login userInfo success : " + json);
                        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                        if (mLoginCallBack != null) {
                            // Recorded only when a host callback exists. Later auth pages then
                            // open with the protocol box already ticked.
                            LoginStatus.setProtocolAgreed(true); // 登录成功则默认勾选已同意协议
                            // 快捷登录成功
                            mLoginCallBack.onLoginSuccess(json,data,6);
                        }

                        // Without autoFinish, the auth page and loading dialog are left open here,
                        // and closing them is up to the host.
                        if (UserCenterConfig.autoFinish) {
                            // 关闭授权页
                            AuthInterface mAuthInterface = PhoneNumberAuthManager.getInstance().getAuthInterface();
                            if (mAuthInterface != null) {
                                mAuthInterface.finishAuthPage();
                            }
                            // 关闭授权等待
                            PhoneNumberAuthManager.this.dismissLoadingDialog();
                        }

                        // 统计 快捷登录成功
                        StatisticsReporter.report("alilogin","","success");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The token was obtained but the exchange failed. The loading dialog shown
                        // by startLogin is still up, so it is closed before the switch-login
                        // prompt appears.
                        UcLog.i("toLoginActivity fastVerify login userInfo fail code : " + code + " message : " + msg);
                        // 关闭授权等待
                        dismissLoadingDialog();

                        // 用户登录提示
                        PhoneNumberAuthManager.this.showSwitchLoginDialog();

                        // 统计 快捷登录失败
                        StatisticsReporter.report("alilogin","","failed",String.valueOf(code));
                    }
                };

                // 认证初始化
                AuthCallback authCallback = new AuthCallback() {

                    @Override
                    public void onSuccess(String t_tk) {
                        // Reached only with the JSON built by AliPhoneAuthImpl.buildTokenJson
                        // after a "600000" result. The loading dialog stays open until the
                        // user-info callback above closes it.
                        UcLog.i("onSuccess, ----> " + t_tk);
                        // （二）用 t_tk 换取用户登录信息
                        LoginHelper.loginFastVerify2(t_tk, userInfoRequestCallBack);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // Reached on a token failure code or a failed environment check (code
                        // "-1"). The implementation has already dismissed any loading dialog, so
                        // only the prompt and the report remain.
                        UcLog.i("onFailed, ----> code = " + code + ", msg = " + msg);
                        // （一）调用SDK获取t_tk时失败，用户登录兜底方案提示，统计
                        // 用户登录提示
                        PhoneNumberAuthManager.this.showSwitchLoginDialog();

                        // 统计 快捷登录失败
                        StatisticsReporter.report("alilogin","","failed",code);
                    }

                    @Override
                    public void onEnterSuccess() {
                        // Fires once the auth page has been started, so the host activity that
                        // launched it can close.
                        UcLog.i("onEnterSuccess");

                        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                        if (mLoginCallBack != null) {
                            mLoginCallBack.toFinishHostActivity();
                        }
                    }

                    @Override
                    public void onEnterFailed() {
                        // The number fetch failed, or no context or helper was available, so the
                        // auth page never opened. The user goes straight to other login pages and
                        // the host activity closes.
                        UcLog.i("onEnterFailed");
                        // 跳转登录异常，进入其他登录方式
                        UserCenterSDK.getInstance().enterOtherLoginPage(context);

                        // 统计 快捷登录失败
                        StatisticsReporter.report("alilogin","","failed");

                        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                        if (mLoginCallBack != null) {
                            mLoginCallBack.toFinishHostActivity();
                        }
                    }

                    @Override
                    public void onUnknownError() {
                        // Covers an empty or unparsable token result, a result code other than
                        // "600000", and a missing context or helper at login time. Unlike
                        // onFailed, it skips the prompt and closes both the auth page and the host
                        // activity.
                        UcLog.i("onUnKnowError");
                        // 未知错误，关闭授权页并跳转到其他登录页面【走登录兜底方案】
                        // 统计 快捷登录失败
                        StatisticsReporter.report("alilogin","","failed");
                        UserCenterSDK.getInstance().enterOtherLoginPage(context);

                        AuthInterface mAuthInterface = PhoneNumberAuthManager.getInstance().getAuthInterface();
                        if (mAuthInterface != null) {
                            mAuthInterface.finishAuthPage();
                        }
                        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                        if (mLoginCallBack != null) {
                            mLoginCallBack.toFinishHostActivity();
                        }
                    }
                };

                // The constructor only gets the callback next. The SDK helper is created lazily on
                // the first showAuthPage or startLogin.
                authInterface = new AliPhoneAuthImpl();
                authInterface.setCallback(authCallback);
                // 统计 快捷登录初始化成功
                StatisticsReporter.report("alicsh","","success");
                // 快捷登录未初始化错误
                UserCenterConfig.fastVerifyError = false;
                DataUtil.setBooleanToSharedPre(context,"initSyError",false);
            } catch (Throwable e) {
                // Any Throwable is caught, including linkage errors from a missing SDK class. It
                // marks fast verify as failed both in memory and under "initSyError" in shared
                // preferences.
                UcLog.e("PhoneNumberAuthManager","createAuthInterface error", e);
                // 统计 快捷登录初始化失败
                StatisticsReporter.report("alicsh","","failed");
                // 快捷登录未初始化错误
                UserCenterConfig.fastVerifyError = true;
                DataUtil.setBooleanToSharedPre(context,"initSyError",true);
            }
        }
    }

    // 登录失败时提示切换至其他登录方式
    public void showSwitchLoginDialog(){
        // Uses whatever activity is on top now, not the one that started login. If checkContext
        // rejects it, nothing is shown.
        final Activity activity = UserCenterSDK.getInstance().getTopActivity();
        if(ContextUtils.checkContext(activity)){
            CommonDialogBuilder.create(activity).
                    setMessage("登录失败，是否为您切换至其他登录方式?")
                    .setNegativeText(R.string.uc_dialog_cancel)
                    .setPositiveText(activity.getString(R.string.uc_union_login_switch))
                    .setOnButtonClickListener(new CommonDialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onNegativeClick(CommonDialogBuilder builder) {
                            StatisticsReporter.report("dlfailed","cancel","click");
                        }

                        @Override
                        public void onPositiveClick(CommonDialogBuilder builder) {
                            // Positive closes the prompt, opens other login pages from the top
                            // activity, then closes the auth page. The negative button only
                            // reports, leaving the auth page open for another try.
                            LoadingDialogHelper.dismissDialog(builder);
                            // 【登录兜底方案】，正常登录逻辑
                            UserCenterSDK.getInstance().enterOtherLoginPage(activity);
                            AuthInterface mAuthInterface = PhoneNumberAuthManager.getInstance().getAuthInterface();

                            if (mAuthInterface != null) {
                                mAuthInterface.finishAuthPage();
                            }

                            StatisticsReporter.report("dlfailed","confirm","click");
                        }
                    })
                    .show();
        }
    }

    // show Loading
    public void showLoadingDialog() {
        Activity mActivity = UserCenterSDK.getInstance().getTopActivity();
        if(!ContextUtils.checkContext(mActivity))
            return;
        // A new dialog is built on every call. Any dialog tracked earlier is dismissed first, so
        // at most one tracked loading dialog is showing. For example, a second startLogin while
        // the first dialog is up replaces it.
        Dialog dialog = LoadingDialogHelper.createLoadingDialog(mActivity);
        if (dialog != null && !dialog.isShowing()) {
            dismissLoadingDialog();
            loadingDialogRef = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    // dismiss Loading
    public void dismissLoadingDialog() {
        // The reference is never cleared, so repeat calls pass the same dialog to
        // LoadingDialogHelper again. If the dialog was collected or none was ever shown, this does
        // nothing.
        if (loadingDialogRef != null) {
            Dialog dialog = loadingDialogRef.get();
            if (dialog != null) {
                LoadingDialogHelper.dismissDialog(dialog);
            }
        }
    }

    public AuthInterface getAuthInterface(){
        return  authInterface;
    }

}
