/*
 * Drives the gateway auth SDK for the two fast-login steps and reports each outcome through the
 * AuthCallback set by PhoneNumberAuthManager. showAuthPage fetches a masked phone number and, on
 * success, opens AliPhoneNumberAuthActivity. startLogin, called from that page, checks the
 * environment, requests a login token and passes it on as JSON. The SDK helper is created lazily
 * on the first call with a non-null context and reused afterwards. Both steps use the manager's
 * loading dialog and close it when they fail; after a successful token, closing it is left to the
 * user-info exchange.
 */
package com.zendevan.fastverify.ali;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.zendevan.fastverify.AuthCallback;
import com.zendevan.fastverify.AuthInterface;
import com.zendevan.fastverify.PhoneNumberAuthManager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.UcLog;

import org.json.JSONObject;

/**
 * 阿里云电话号码认证
 */
public class AliPhoneAuthImpl implements AuthInterface{
  /**
   * Null until initAuthHelper succeeds. Both entry points retry creation while it stays null.
   */
  private PhoneNumberAuthHelper authHelper;
  private AuthCallback callback;

  @Override public void setCallback(AuthCallback callback) {
    this.callback = callback;
  }

  /**
   * Errors from getInstance or setAuthSDKInfo are only printed. Callers detect failure by
   * authHelper still being null.
   */
  private void initAuthHelper(Context context) {
    if (context != null) {
      try {
        authHelper = PhoneNumberAuthHelper.getInstance(context);
        authHelper.setAuthSDKInfo(UserCenterConfig.sAliPhoneAuthSecret);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取号码并跳转授权登录页
   * @param context
   */
  @Override public void showAuthPage(final Context context) {
    // Without a context neither the page nor the SDK can start, so the manager falls back to other
    // login pages.
    if (context == null) {
      if (callback != null) callback.onEnterFailed();
      return;
    }
    if (authHelper == null) {
      initAuthHelper(context);
    }

    if (authHelper != null){
      // Unlike startLogin, the loading dialog here depends on isFastVerifyLoadingShow. The dismiss
      // calls below do nothing when no dialog was shown.
      if(UserCenterConfig.isFastVerifyLoadingShow){ // 根据快登配置
        PhoneNumberAuthManager.getInstance().showLoadingDialog();
      }

      // 获取号码
      authHelper.getLoginMaskPhone(3000, new OnLoginPhoneListener() {
        @Override
        public void onGetLoginPhone(LoginPhoneInfo loginPhoneInfo) {
          // A non-null info opens the auth page with its number and protocol fields, then
          // onEnterSuccess lets the manager close the host activity. A null info counts as
          // failure.
          UcLog.i("onGetLoginPhone, result = " + (loginPhoneInfo == null ? "" : loginPhoneInfo.toString()));
          PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
          if (loginPhoneInfo != null) {
            // 统计阿里云登录获取手机号成功
            StatisticsReporter.report("aliyqh","","success");

            // 跳转授权登录页
            AliPhoneNumberAuthActivity.start(context, loginPhoneInfo);
            if (callback != null) {
              // 快捷登录授权登录页跳转成功
              callback.onEnterSuccess();
            }
          } else {
            // 统计阿里云登录获取手机号失败
            StatisticsReporter.report("aliyqh","","failed");

            if (callback != null) {
              // 获取号码失败，使用其他登录方式兜底
              callback.onEnterFailed();
            }
          }
        }

        @Override
        public void onGetFailed(String s) {
          UcLog.i("onGetFailed, result = " + s);
          // 统计阿里云登录获取手机号失败
          StatisticsReporter.report("aliyqh","","failed");

          PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
          if (callback != null) {
            // 获取号码失败，使用其他登录方式兜底
            callback.onEnterFailed();
          }
        }
      });
    } else {
      // Despite the log text, reaching here means the helper could not be created; no environment
      // check ran.
      UcLog.i("checkEnvAvailable FAILED");
      if (callback != null) {
        // 认证初始化失败，使用其他登录方式兜底
        callback.onEnterFailed();
      }
    }
  }

  @Override
  public void finishAuthPage() {
    AliPhoneNumberAuthActivity.finishActivity();
  }

  /**
   * 一键登录
   * @param context
   */
  @Override public void startLogin(Context context) {
    // Problems before or after the SDK call go to onUnknownError, which also closes the auth page.
    // onFailed is kept for results that carry an SDK code, plus the "-1" environment failure
    // below.
    if (context == null) {
      if (callback != null) callback.onUnknownError();
      return;
    }
    if (authHelper == null) {
      initAuthHelper(context);
    }

    if (authHelper != null) {
      // 一键登录 检测环境
      if (authHelper.checkEnvAvailable()){
        // Shown unconditionally. On a successful token it stays up until PhoneNumberAuthManager's
        // user-info callback dismisses it.
        PhoneNumberAuthManager.getInstance().showLoadingDialog();
        authHelper.getLoginToken(10000, new TokenResultListener() {
          @Override
          public void onTokenSuccess(String result) {
            UcLog.i("onTokenSuccess, result = " + result);
            if (null == callback)
              return;
            if (TextUtils.isEmpty(result)) {
              PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
              callback.onUnknownError();
              return;
            }

            // A null parse, or any code other than "600000", is reported as unknown, never through
            // onFailed.
            TokenRet ret = JsonUtils.toObj(result, TokenRet.class);
            if (null == ret) {
              UcLog.i("Result parser error");
              PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
              callback.onUnknownError();
              return;
            }
            if (TextUtils.equals("600000", ret.getCode())) {
              callback.onSuccess(buildTokenJson(ret));
            } else {
              UcLog.i("Result code error, code = " + ret.getCode());
              PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
              callback.onUnknownError();
            }
          }

          @Override
          public void onTokenFailed(String result) {
            // Dismissed before the callback check, so the dialog closes even when no callback is
            // set.
            PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
            UcLog.i("onTokenFailed, result = " + result);
            if (null == callback)
              return;
            if (TextUtils.isEmpty(result)) {
              callback.onUnknownError();
              return;
            }

            TokenRet ret = JsonUtils.toObj(result, TokenRet.class);
            if (null == ret) {
              UcLog.i("Result parser error");
              callback.onUnknownError();
              return;
            }
            // Passes the SDK's code and message straight through. The manager reports them and
            // shows the switch-login prompt.
            callback.onFailed(ret.getCode(), ret.getMsg());
          }
        });
      } else {
        UcLog.i("checkEnvAvailable FAILED");
        if (callback != null) {
          callback.onFailed("-1","环境检查失败");
        }
      }
    } else {
      if (callback != null) callback.onUnknownError();
    }
  }

  /**
   * Builds {"type":2,"accessToken":token} for LoginHelper. org.json's put drops a key whose value
   * is null, so a missing token yields just {"type":2}.
   */
  private String buildTokenJson(TokenRet ret) {
    if (null == ret)
      return "";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type",2);
      jsonObject.put("accessToken",ret.getToken());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }
}
