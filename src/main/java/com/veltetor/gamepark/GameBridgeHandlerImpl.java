/*
 * Answers game-park bridge calls from the web page with JSON strings. Each method builds a small
 * bean or JSONObject with a status code: 200 for success, 400 for bad input or no login, and 407
 * for an app that is not installed. It then serialises the result, logs it and passes it to the
 * callback if one is given. App launching goes through AppLauncher, login state, cookie and pass
 * id come from AccountManager, and installed-app data comes from AppInfo.
 */
package com.veltetor.gamepark;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.gamepark.bean.AppInfoBean;
import com.veltetor.gamepark.bean.PublicUserInfoBean;
import com.veltetor.gamepark.bean.QueryAppBean;
import com.veltetor.gamepark.bean.UserInfoBean;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.jsbridge.CommonBridgeHandlerImpl;
import com.veltetor.jsbridge.NativeBridge;
import com.google.gson.Gson;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class GameBridgeHandlerImpl extends CommonBridgeHandlerImpl implements GameBridgeHandler {

    public GameBridgeHandlerImpl(NativeBridge nativeBridge){
        super(nativeBridge);
    }

    /**
     * The argument is a comma-separated string: "pkg,activity" launches that activity and "pkg"
     * launches the default entry. Three or more parts, or empty or null input, give code 400. A
     * trailing comma, as in "pkg,", still yields one part, since split drops trailing empty
     * strings. Code 200 only means a launch was attempted, because launchApp reports no outcome.
     */
    @Override
    public void startAppHome(String bundleName, CallBackFunction callBackFunction) {
        LogUtils.d("XqBridgeHandlerImpl","handleStartAPPHomeActivity============"+bundleName);
        JSONObject result = new JSONObject();
        int code = 200;
        if(TextUtils.isEmpty(bundleName)){
            code = 400;
        }else {
            String [] params = bundleName.split(",");
            if(params.length == 2){
                AppLauncher.launchApp(params[0], params[1]);
            }else if(params.length == 1){
                AppLauncher.launchApp(params[0], "");
            }else {//非法参数不处理
                code = 400;
            }
        }
        try {
            // JSONObject.put declares a checked exception, hence the catch; if it throws, the
            // reply is sent without a code.
            result.put("code",code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("XqBridgeHandlerImpl","handleStartAPPHomeActivity"+result.toString());
        if(callBackFunction != null) {
            callBackFunction.onCallBack(result.toString());
        }
    }

    /**
     * Version code and name are read from the installed package, while the patch fields are fixed
     * strings. If serialisation throws, the callback receives an empty string.
     */
    @Override
    public void getAppVersion(String jsonData, CallBackFunction callBackFunction) {
        AppInfoBean appInfoBean = new AppInfoBean();
        appInfoBean.code = 200;
        appInfoBean.appVersionCode = AppInfo.getVersionCode(Browser.getApplication());
        appInfoBean.appVersionName = AppInfo.getVersionName(Browser.getApplication());
        appInfoBean.patchVersionCode = "120502";
        appInfoBean.patchVersionName = "12.5.2oem";

        String result = "";
        try {
            result = new Gson().toJson(appInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("XqBridgeHandlerImpl","jsCallJavaAppVersionCode"+result);
        if(callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }

    /**
     * Logged-in users get code 200 and the session cookie. Otherwise the reply has code 400 and
     * the cookie is set to an empty string rather than left null, so the field still appears in
     * the JSON.
     */
    @Override
    public void getUserInfo(String jsonData, CallBackFunction callBackFunction) {
        UserInfoBean userInfoBean = new UserInfoBean();
        if(AccountManager.getInstance().isLogined()){
            userInfoBean.code = 200;
            userInfoBean.cookie = AccountManager.getInstance().getUserCookie();
        }else {
            userInfoBean.code = 400;
            userInfoBean.cookie = "";
        }

        String result = "";
        try {
            result = new Gson().toJson(userInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 不记录 cookie
        LogUtils.d("XqBridgeHandlerImpl","jsCallJavaUserInfo"+userInfoBean.code);
        if(callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }

    /**
     * The whole argument is taken as a package name and is not parsed as JSON. Empty input gives
     * 400, an installed package gives 200 with its version code, and a missing one gives 407;
     * versioncode is -1 in both failure cases.
     */
    @Override
    public void queryApp2(String jsonData, CallBackFunction callBackFunction) {
        LogUtils.d("XqBridgeHandlerImpl","jsCallJavaQueryAPP====="+jsonData);
        QueryAppBean queryAppBean = new QueryAppBean();
        if(TextUtils.isEmpty(jsonData)){
            queryAppBean.code = 400;
            queryAppBean.versioncode = -1;
        }else {
            if(AppInfo.isAppInstalled(Browser.getApplication(), jsonData)){
                queryAppBean.code = 200;
                queryAppBean.versioncode = AppInfo.getAppVersionCode(Browser.getApplication(), jsonData);
            }else {
                queryAppBean.code = 407;
                queryAppBean.versioncode = -1;
            }
        }
        String result = "";
        try {
            result = new Gson().toJson(queryAppBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("XqBridgeHandlerImpl","jsCallJavaQueryAPP"+result.toString());
        if(callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }

    /**
     * A data object is always sent. When the user is logged out its passId is empty and the code
     * is 400, so pages can read data.passId without a null check.
     */
    @Override
    public void getPublicUserInfo(String jsonData, CallBackFunction callBackFunction) {
        PublicUserInfoBean publicUserInfoBean = new PublicUserInfoBean();
        if(AccountManager.getInstance().isLogined()){
            publicUserInfoBean.code = 200;
            PublicUserInfoBean.DataBean dataBean = new PublicUserInfoBean.DataBean();
            dataBean.passId = AccountManager.getInstance().getPassid();
            publicUserInfoBean.data = dataBean;
        }else {
            publicUserInfoBean.code = 400;
            PublicUserInfoBean.DataBean dataBean = new PublicUserInfoBean.DataBean();
            dataBean.passId = "";
            publicUserInfoBean.data = dataBean;
        }

        String result = "";
        try {
            result = new Gson().toJson(publicUserInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("XqBridgeHandlerImpl","jsxGetPublicUserInfo"+result.toString());
        if(callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }
}
