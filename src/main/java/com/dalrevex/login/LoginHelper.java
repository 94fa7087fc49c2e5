/*
 * Drives the network login chains and their callbacks. On the LoginCallback2 path,
 * fetchFlTokenLogin saves the returned login switches and passes its flToken and Set-Cookie to
 * unionLogin; unionLogin decrypts a cookie and hands it to fetchUserInfo, which ends in onSuccess,
 * and a failure at any step becomes a single onError. On the UserInfoRequestCallBack path,
 * loginFastVerify2 feeds getUserInfo, and failures are reported as numeric codes.
 * fetchLoginConfig2 and refreshUnionAccount run on their own: they store the login config or
 * update the union account, and only log or report their failures. A null request from
 * UserCenter2345Manager ends any chain at once.
 */
package com.dalrevex.login;

import android.content.Context;
import android.text.TextUtils;

import com.zendevan.UserCenterSDK;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.LoginDataModel;
import com.zendevan.library1.model.LoginModelV2;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.callback.ResponseLoginCallBack;
import com.zendevan.library1.network.callback.ThirdPartLoginResultCallback;
import com.zendevan.library1.network.callback.UserCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.UcLog;

import com.dalrevex.callback.LoginCallback2;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 用户登录信息，保存，更新，查询相关
 */
public class LoginHelper {

    /**
     * 以当前版本号获取 flToken 并登录
     * */
    public static void loginByVersion(final Context context, String mid, String versionName, String versionCode, final LoginCallback2 callback, final boolean showProgress) {
        // The installed version code, as text, is sent as both version and build id.
        // UserCenterConfig.MID becomes the mid, while the caller's mid, versionName and
        // versionCode fill fetchFlTokenLogin's source, userId and salt arguments.
        final String versionCodeStr = String.valueOf(PackageUtils.getVersionCode(context));
        if (!TextUtils.isEmpty(versionCodeStr)) {
            fetchFlTokenLogin(context, UserCenterConfig.MID, versionCodeStr, versionCodeStr, mid, versionName, versionCode, callback, showProgress);
        } else {
            callback.onError();
        }
    }

    /**
     * Requests the flToken. The callback gets onError on a null request, a failed result, a
     * transport error, a null response, empty data, a missing token or unparseable JSON; otherwise
     * the chain continues in unionLogin.
     */
    public static void fetchFlTokenLogin(final Context context, final String mid, String version, String buildId,
                                         final String source, final String userId, final String salt, final LoginCallback2 callback,
                                         final boolean showProgress) {
        UserCenterRequest request = UserCenter2345Manager.getInstance().fetchFToken(mid, version, buildId);
        if (request == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        request.execute(new Response2345Callback() {

            @Override
            public void onResultFailed(Response2345 response2345) {
                super.onResultFailed(response2345);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onBeforeRequest(Request request) {
                super.onBeforeRequest(request);
            }

            @Override
            public void onResponse(Response2345 response) {
                super.onResponse(response);
                if (response == null) {
                    if (callback != null) {
                        callback.onError();
                    }
                } else {
                    // The server's Set-Cookie value is kept and passed on to unionLogin as its
                    // localCookie.
                    String serverCookie = response.Set_Cookie;
                    if (!TextUtils.isEmpty(response.data)) {
                        try {
                            JSONObject jsonStr = new JSONObject(response.data);
                            String ftoken = jsonStr.optString("flToken");
                            //fast login config
                            int configCodeFast = jsonStr.optInt("showCaptcha");
                            int configCodeCm = jsonStr.optInt("openCMLogin");
                            int configCodeWx = jsonStr.optInt("openWXLogin");
                            int configCodeQQ = jsonStr.optInt("openQQLogin");
                            int configCodeSina = jsonStr.optInt("");
                            int configCodeUnion = jsonStr.optInt("openUnionLogin");

                            // The switches are saved before the token is checked, so they are kept
                            // even when the login then fails.
                            UserCenterConfig.saveAppDefaultConfig(context, configCodeFast, configCodeCm, configCodeWx,
                                    configCodeQQ, configCodeSina, configCodeUnion);

                            if (!TextUtils.isEmpty(ftoken)) {
                                unionLogin(ftoken, mid, source, serverCookie, userId, salt, callback, showProgress);
                            } else {
                                // Going through this callback's own onError means the caller sees
                                // exactly one onError, the same as for a transport failure.
                                onError(new NullPointerException("服务器返回的Ftoken数据不正确"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // JSON errors and exceptions thrown further down the chain also
                            // collapse into the single onError.
                            onError(e);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError();
                        }
                    }
                }
            }
        });
    }

    /**
     * 用 flToken 联合登录，成功后获取用户信息
     */

    public static void unionLogin(String ftoken, String mid, String source,
                                  final String localCookie, final String userId, final String salt,
                                  final LoginCallback2 callback, final boolean showProgress) {
        // Exchanges ftoken, with the source, the server cookie and userId, for an encrypted login
        // cookie.
        UserCenterRequest request = UserCenter2345Manager.getInstance().unionlogin(ftoken, mid, source, localCookie, userId);
        if (request == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        request.execute(new ResponseLoginCallBack() {
            @Override
            public void onResultFailed(LoginDataModel model) {
                super.onResultFailed(model);
                // A 500 code stores salt locally through UnionAccountStore before the caller gets
                // onError. Any other failed result only reports onError.
                if (null != model && model.code == 500) {
                    //code 500 时存在本地
                    UnionAccountStore.save(salt);
                    if (null != callback) {
                        callback.onError();
                    }
                } else {
                    if (null != callback) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(LoginDataModel model) {
                super.onResponse(model);
                String cookie;
                // The null check must come first because every later branch reads model fields.
                if (model == null) {
                    if (callback != null) {
                        callback.onError();
                    }
                } else if (model.code == 500) {
                    //code 500 时存在本地
                    UnionAccountStore.save(salt);
                    if (null != callback) {
                        callback.onError();
                    }
                } else if (TextUtils.isEmpty(model.data)) {
                    if (null != callback) {
                        callback.onError();
                    }
                } else if (!TextUtils.isEmpty(cookie = AesEncrypter.decrypt(model.data))) {
                    LoginHelper.fetchUserInfo(cookie, callback, showProgress);
                } else {
                    onError(new NullPointerException("服务器返回的cookie数据不正确"));
                }
            }

        });
    }

    /**
     * 获取用户信息
     */
    public static void fetchUserInfo(String cookie, final LoginCallback2 callback, final boolean showProgress) {
            // The cookie is copied into a final local so that the anonymous callback can pass it
            // to onSuccess.
            final String localCookie = "" + cookie;
            UserCenterRequest request = UserCenter2345Manager.getInstance().userInfo(localCookie);
            if (request == null) {
                if (callback != null) {
                    callback.onError();
                }
                return;
            }

            request.execute(new UserCallback() {
                @Override
                public void onResultFailed(User user) {
                    super.onResultFailed(user);
                    if (null != callback) {
                        callback.onError();
                    }
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    if (null != callback) {
                        callback.onError();
                    }
                }

                @Override
                public void onResponse(User user) {
                    super.onResponse(user);
                    // onSuccess receives the same cookie that was used for the request. The
                    // success statistic is reported only when showProgress is set and a callback
                    // exists, and only after onSuccess returns.
                    if (user != null) {
                        if (callback != null) {
                            callback.onSuccess(localCookie, user);
                            if (showProgress) {
                                StatisticsReporter.report("", "", "success");
                            }
                        }
                    } else {
                        // A null user is routed through this callback's onError, so the caller
                        // gets onError instead of onSuccess.
                        onError(new NullPointerException("服务器返回的用户数据不正确"));
                    }

                }
            });
    }

    /**
     * Fetches the cloud login config for UserCenterConfig.PACKAGE_NAME and stores it locally. It
     * takes no callback: results are only logged and reported. A null context or null request
     * returns before anything is reported.
     */
    public static void fetchLoginConfig2(final Context context, String versionCode){

        if(null == context){
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().fetchLoginConfig(versionCode, UserCenterConfig.PACKAGE_NAME);
        if(request == null){
            return;
        }
        UcLog.i("fetch login config");
        StatisticsReporter.report("", "", "request");
        request.execute(new ResponseLoginCallBack() {

            @Override
            public void onResponse(LoginDataModel response) {
                super.onResponse(response);
                if(response == null){
                    return;
                }
                // Only code 200 with non-empty data is parsed. A 200 with empty data is neither
                // stored nor reported.
                if(response.code == 200){
                    UcLog.i("fetch login config success");
                    if(!TextUtils.isEmpty(response.data)){
                        try {
                            LoginCloudConfigEntity configEntity =  JsonUtils.toObj(response.data, LoginCloudConfigEntity.class);
                            // The save time is stored in whole seconds; for example, 1,234,567 ms
                            // becomes 1,234.
                            configEntity.setLocalSaveTimeStamp(System.currentTimeMillis() / 1000);
                            // The previous config must be read before saveLoginConfig overwrites
                            // it, because the fast-verify check below compares the old config with
                            // the new one.
                            LoginCloudConfigEntity oldConfigEntity = JsonUtils.toObj(DataUtil.getString(context, "loginConfig"), LoginCloudConfigEntity.class);
                            UserCenterConfig.saveLoginConfig(context, JsonUtils.toJson(configEntity));
                            // A recorded fast-verify error is cleared, both in memory and in the
                            // initSyError preference, only when the new config turns the feature
                            // on and the stored old config had it off. A missing old config leaves
                            // the error set.
                            if(UserCenterConfig.fastVerifyError) {
                                if (configEntity.isNeedShanyan()) {
                                    if (oldConfigEntity != null && !oldConfigEntity.isNeedShanyan()) {
                                        UserCenterConfig.fastVerifyError = false;
                                        DataUtil.setBooleanToSharedPre(context, "initSyError", false);
                                    }
                                }
                            }
                            UcLog.i("fetch login config save result : " + configEntity.toString());

                            //union config
                            String unionConfig = AesEncrypter.decrypt(configEntity.getUnionLoginConfig());
                            UserCenterConfig.saveUnionLoginConfig(context, unionConfig);
                            StatisticsReporter.report("", "", "success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                            StatisticsReporter.report("", "", "failed");
                        }
                    }

                }else{
                    UcLog.i("fetch login config error code : " + response.code);
                    StatisticsReporter.report("", "", "failed");
                }
            }

            @Override
            public void onError(Exception e) {
                // Logs the message and stack trace and reports the failure before delegating to
                // the base handler.
                UcLog.i("fetch login config error ： " + e.getMessage());
                e.printStackTrace();
                StatisticsReporter.report("", "", "failed");
                super.onError(e);
            }
        });

    }

    /**
     * Verifies a one-tap token and then loads the user through getUserInfo. onFail gets 403 for an
     * empty token, 406 for no network, 404 for a null request, and 405 for a null response or a
     * transport error. A server-side failure passes its own code and message.
     */
    public static void loginFastVerify2(final String token, final UserInfoRequestCallBack userInfoRequestCallBack){

        if(TextUtils.isEmpty(token)){
            if(null != userInfoRequestCallBack){
                userInfoRequestCallBack.onFail(403, "");
            }
            return;
        }

        // Connectivity is checked against the SDK's stored context, so no request is built while
        // offline.
        if(!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())){
            if(null != userInfoRequestCallBack){
                userInfoRequestCallBack.onFail(406, "网络出错，请稍后再试");
            }
            return;
        }

        UserCenterRequest request = UserCenter2345Manager.getInstance().loginFastVerify("shanyan", token);
        if(request == null){
            if(null != userInfoRequestCallBack){
                userInfoRequestCallBack.onFail(404, "");
            }
            return;
        }
        request.execute(new ThirdPartLoginResultCallback() {
            @Override
            public void onResponse(LoginModelV2 response) {
                if(response != null){
                    // A non-empty cookie means the login succeeded. An empty cookie is reported
                    // with the response's own code and message.
                    if(!TextUtils.isEmpty(response.cookie)){
                        UcLog.i("fast verify onResponse----> " + response.toString());
                        // Login types 1 and 2 report the same statistics. Any other type reports
                        // nothing but still goes on to fetch the user.
                        if(response.loginType == 1){
                            StatisticsReporter.report("", "", "");
                            StatisticsReporter.report("alilogin", "", "");
                        }else if(response.loginType == 2){
                            StatisticsReporter.report("", "", "");
                            StatisticsReporter.report("alilogin", "", "");
                        }
                        getUserInfo(response.cookie, userInfoRequestCallBack);

                    }else{
                        if(null != userInfoRequestCallBack){
                            userInfoRequestCallBack.onFail(response.code, response.msg);
                        }
                    }
                }else{
                    if(null != userInfoRequestCallBack){
                        userInfoRequestCallBack.onFail(405,"");
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                UcLog.i("fast verify onError----> " + (e == null ? "" : e.getMessage()));
                if(null != userInfoRequestCallBack){
                    userInfoRequestCallBack.onFail(405, "");
                }
            }

            @Override
            public void onResultFailed(LoginModelV2 response) {
                UcLog.i("fast verify onResultFailed----> " + (response == null ? "" : response.toString()));
                if(null != userInfoRequestCallBack){
                    // Defaults to 405 with an empty message when the failed response is null.
                    int code = 405;
                    String msg = "";
                    if(null != response){
                        code = response.code;
                        msg = response.msg;
                    }
                    userInfoRequestCallBack.onFail(code, msg);
                }
            }


        });
    }

    /**
     * Returns without any callback when the cookie is empty or the callback is null. Later
     * failures use code 404 unless the server supplies its own code.
     */
    public static void getUserInfo(final String cookie, final UserInfoRequestCallBack userInfoRequestCallBack){

        if(TextUtils.isEmpty(cookie) || null == userInfoRequestCallBack){
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().userInfo(cookie);
        if(request == null){
            userInfoRequestCallBack.onFail(404, "");
            return;
        }
        request.execute(new UserCallback() {

            @Override
            public void onError(Exception e) {
                UcLog.i("userInfo request onError----> " + (e == null ? "" : e.getMessage()));
                userInfoRequestCallBack.onFail(404, "");
            }

            @Override
            public void onResponse(User response) {
                UcLog.i("userInfo request onResponse----> " + (response == null ? "" : response.toString()));
                // onSuccess is called even if the parsed user is null, together with the cookie
                // that was sent.
                userInfoRequestCallBack.onSuccess(response , cookie);
            }

            @Override
            public void onResultFailed(User response) {
                UcLog.i("userInfo request onResultFailed----> " + (response == null ? "" : response.toString()));
                // Defaults to 404 with an empty message when the failed response carries no user.
                int code = 404;
                String msg = "";
                if(null != response){
                    code = response.code;
                    msg = response.msg;
                }
                userInfoRequestCallBack.onFail(code, msg);
            }
        });
    }

    /**
     * Re-reads the user for this cookie. For a non-null user, it updates the SDK's union account
     * with the phone, the id as text and the same cookie. Every failure is only logged, and an
     * empty cookie or null request returns silently.
     */
    public static void refreshUnionAccount(final String cookie){

        if(TextUtils.isEmpty(cookie)){
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().userInfo(cookie);
        if(request == null){
            return;
        }
        request.execute(new UserCallback() {

            @Override
            public void onError(Exception e) {
                UcLog.d("UserCenterHttpHelper", "获取用户信息 onError----> " + (e == null ? "" : e.getMessage()));
            }

            @Override
            public void onResponse(User response){
                UcLog.d("UserCenterHttpHelper", "获取用户信息 onResponse----> " + (response == null ? "" : response.toString()));
                if(response != null){
                    UserCenterSDK.getInstance().updateUnionAccount(response.getPhone(), String.valueOf(response.getId()), cookie);
                }
            }

            @Override
            public void onResultFailed(User response){
                UcLog.d("UserCenterHttpHelper", "获取用户信息 onResultFailed----> " + (response == null ? "" : response.toString()));
            }
        });
    }

}
