/*
 * Answers calls from web page script through a JS bridge, one method per named call. Each method
 * takes the page's argument string and replies through a CallBackFunction with JSON text whose
 * "code" reports the outcome. Most methods parse the argument as a JSON object and read optional
 * keys with defaults. They then forward to the NativeBridge held weakly since construction, or to
 * app-wide helpers for account, device, preference, crypto and stats data, and send a bean
 * serialized by fastjson. The shared codes are 200 when handled, 400 when parsing or a helper
 * throws, and -100 when the argument string is null or empty, which is also logged and reported as
 * a stats event.
 */
package com.veltetor.jsbridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.security.SecBrowser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.jsbridge.bean.BaseBridgeBean;
import com.veltetor.jsbridge.bean.DecryptStringBean;
import com.veltetor.jsbridge.bean.DeviceInfoBean;
import com.veltetor.jsbridge.bean.EncryptStarStringBean;
import com.veltetor.jsbridge.bean.EncryptStringBean;
import com.veltetor.jsbridge.bean.GetAppInfoBean;
import com.veltetor.jsbridge.bean.GetCommonConfigBean;
import com.veltetor.jsbridge.bean.GetCommonParamBean;
import com.veltetor.jsbridge.bean.GetCommonUserInfoBean;
import com.veltetor.jsbridge.bean.GetDataBean;
import com.veltetor.jsbridge.bean.GetLoginStateBean;
import com.veltetor.jsbridge.bean.IsBrowserClientBean;
import com.veltetor.jsbridge.bean.IsVisibleBean;
import com.veltetor.jsbridge.bean.LoginBean;
import com.veltetor.jsbridge.bean.QueryAppBean;
import com.veltetor.jump.JumpBean;
import com.veltetor.jump.JumpRouter;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.utils.ParamBuilder;
import com.veltetor.utils.BottomNavJson;
import com.veltetor.utils.NightModeHelper;
import com.veltetor.utils.SystemInfo;
import com.veltetor.webframe.WebConfig;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the bridge reference, so each call is independent of the others. Handlers
 * that never read the bridge still answer after the page's bridge has been collected: device info,
 * login checks, user info, config, common params, crypto, app queries, preferences and stats.
 * Handlers that need the bridge then behave differently. Some send no reply at all, some reply
 * without setting a code, and goToStarDownload replies -100.
 */
public class CommonBridgeHandlerImpl implements JsBridgeMethods {

    /**
     * Holds the bridge weakly so this handler does not keep it reachable. Once it is collected,
     * get() returns null and every bridge-dependent handler takes its no-page path.
     */
    protected WeakReference<NativeBridge> activityRef;

    /**
     * A null argument produces a reference whose get() returns null. Every bridge-dependent call
     * then behaves as if the page were already gone.
     */
    public CommonBridgeHandlerImpl(NativeBridge activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Starts login through requestLogin with the optional "pageFrom" value. A missing key, an
     * empty argument or unparsable text all fall back to an empty pageFrom and still reach
     * requestLogin. The reply is code 200 whenever the bridge exists. When the bridge is gone
     * nothing is sent, so the page's callback never fires. Example: '{"pageFrom":"task"}' calls
     * requestLogin("task") and then replies {"code":200}.
     */
    @Override
    public void reLogin(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            String pageFrom = "";
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        if(jsonObject.has("pageFrom")) {
                            pageFrom = jsonObject.getString("pageFrom");
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only printed here. It changes neither the pageFrom passed
                    // on nor the reply code.
                    e.printStackTrace();
                }
            }
            activity.requestLogin(pageFrom);
            JSONObject back = new JSONObject();
            try {
                back.put("code", 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaReLogin" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * The whole argument string, not a parsed field, is handed to openH5Url as the URL. The second
     * argument is fixed at 1, the same slot openUrlInNewWindow fills from "hasTitleBar". The reply
     * is 200 after forwarding and -100 for an empty argument, which is logged as a warning and
     * reported. Nothing at all is sent when the bridge is gone.
     */
    @Override
    public void startActivity(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            int ret = 200;
            if (!TextUtils.isEmpty(data)){
                activity.openH5Url(data, 1);
            } else {
                ret = -100;
                LogUtils.warn("CommonBridgeHandlerImpl", "jsCallJavaStartActivity: params == null");
                StatsReporter.reportEvent("js_params_null", "jsCallJavaStartActivity");
            }
            JSONObject back = new JSONObject();
            try {
                back.put("code", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaStartActivity" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * Calls onHide on the bridge and replies 200. closeWindow performs the same call without the
     * log line, and handleReservedStartMethod delegates here.
     */
    @Override
    public void closeWebView(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.onHide();
            JSONObject back = new JSONObject();
            try {
                back.put("code", 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaCloseWebview" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * The reply starts at 400 and moves to 200 only after setRefreshEnabled has run. A missing or
     * non-numeric "refresh" key therefore leaves refresh untouched and replies 400. An empty
     * argument replies -100.
     */
    @Override
    public void gestureControl(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef== null ? null : activityRef.get();
        if (activity != null) {
            int ret = 400;
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        // org.json's getInt accepts numbers and numeric strings, and the value is
                        // then compared as text with "1". So {"refresh":1} or {"refresh":"1"}
                        // enables pull-to-refresh, while {"refresh":0} or {"refresh":2} disables
                        // it. setEnableRefresh, by contrast, treats any non-zero value as enabled.
                        int pullFresh = jsonObject.getInt("refresh");
                        boolean refreshEnabled = TextUtils.equals("1", ""+pullFresh);
                        activity.setRefreshEnabled(refreshEnabled);
                        ret = 200;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ret = -100;
                LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaGestureControl: params == null");
                StatsReporter.reportEvent("js_params_null", "jsCallJavaGestureControl");
            }
            JSONObject back = new JSONObject();
            try {
                back.put("code", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaGestureControl" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * Ignores both its argument and the bridge. It fills version code, version name, channel and
     * app name from AppInfo with the application context, then replies code 200 with msg "success"
     * whenever those helpers return. No try block surrounds them, so an exception from AppInfo
     * leaves the method before the callback.
     */
    @Override
    public void getDeviceInfo(String params, CallBackFunction function) {
        DeviceInfoBean.DataBean data = new DeviceInfoBean.DataBean();
        data.appCode = AppInfo.getVersionCode(Browser.getApplication());
        data.appName = AppInfo.getAppName(Browser.getApplication());
        data.channel = AppInfo.getChannel(Browser.getApplication());
        data.appVersion = AppInfo.getVersionName(Browser.getApplication());
        DeviceInfoBean infoBean = new DeviceInfoBean();
        infoBean.data = data;
        infoBean.code = 200;
        infoBean.msg = "success";

        if (function != null) {
            function.onCallBack(JSON.toJSONString(infoBean));
        }
    }

    /**
     * Requires a "url" key: getString throws when it is absent, which keeps the reply at 400 and
     * opens nothing. "isFullscreen" and "backStyle" are optional and passed as -1 when missing, so
     * -1 marks an absent key. Example: '{"url":"u","backStyle":2}' calls openH5UrlFullscreen("u",
     * -1, 2) and replies 200.
     */
    @Override
    public void newStartActivity(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            int ret = 400;
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    int isFullScreen = -1;
                    if(jsonObject.has("isFullscreen")) {
                        isFullScreen = jsonObject.getInt("isFullscreen");
                    }
                    int backStyle = -1;
                    if(jsonObject.has("backStyle")) {
                        backStyle = jsonObject.getInt("backStyle");
                    }
                    activity.openH5UrlFullscreen(url, isFullScreen, backStyle);
                    ret = 200;
                } catch (Exception e) {
                   e.printStackTrace();
                }
            } else {
                ret = -100;
                LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaNewStartActivity: params == null");
                StatsReporter.reportEvent("js_params_null", "jsCallJavaNewStartActivity");
            }
            JSONObject back = new JSONObject();
            try {
                back.put("code", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaNewStartActivity" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * Calls onShow on the bridge and replies 200 under the log tag jsCallJavaGoBack. onNormalClick
     * with type 1 reaches the same bridge call.
     */
    @Override
    public void handleBack(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.onShow();
            JSONObject back = new JSONObject();
            try {
                back.put("code", 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsCallJavaGoBack" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * Reports isLogin as 1 or 0 from hasValidPhone, not from isLogined. An account without a valid
     * phone reads as 0 here, while getCommonUserInfo with checkPhoneLogin 0 would still return its
     * data. Argument and bridge are both ignored, so this answers even after the page is gone.
     * handleReservedPageMethod delegates here.
     */
    @Override
    public void isLogin(String data, CallBackFunction function) {
        boolean loggedIn = AccountManager.getInstance().hasValidPhone();
        LoginBean loginBean = new LoginBean();
        LoginBean.DataBean loginData = new LoginBean.DataBean();
        if (loggedIn) {
            loginData.isLogin = 1;
        } else {
            loginData.isLogin = 0;
        }
        loginBean.data = loginData;
        loginBean.code = 200;
        if (function != null) {
            function.onCallBack(JSON.toJSONString(loginBean));
        }
    }

    /**
     * Follows the same steps as reLogin: optional "pageFrom", requestLogin, reply 200, and no
     * reply when the bridge is gone. Only the log tag differs, and handleReservedWindowMethod
     * delegates here.
     */
    @Override
    public void goToLogin(String data, CallBackFunction function) {
        if (activityRef == null){
            return;
        }
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            String pageFrom = "";
            if (!TextUtils.isEmpty(data)){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null && jsonObject.has("pageFrom")) {
                        pageFrom = jsonObject.getString("pageFrom");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.requestLogin(pageFrom);
            JSONObject back = new JSONObject();
            try {
                back.put("code", 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info("CommonBridgeHandlerImpl", "jsxGoToLogin" + back.toString());
            if (function != null) {
                function.onCallBack(back.toString());
            }
        }
    }

    /**
     * Opens "uri" through openH5Url with "hasTitleBar", which defaults to 1. The code stays 400
     * when "uri" is missing (getString throws) or empty, and becomes 200 only after the URL is
     * handed over. Example: '{"uri":"u","hasTitleBar":0}' gives openH5Url("u", 0) and
     * {"code":200}. An empty argument gives -100, and a missing bridge gives no reply.
     */
    @Override
    public void openUrlInNewWindow(String data, CallBackFunction function) {
        if (activityRef != null){
            NativeBridge activity = activityRef == null ? null : activityRef.get();
            if (activity != null) {
                int ret = 400;
                if (!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String uri = jsonObject.getString("uri");
                        int hasTitleBar = 1;
                        if (jsonObject.has("hasTitleBar")) {
                            hasTitleBar = jsonObject.getInt("hasTitleBar");
                        }
                        if (!TextUtils.isEmpty(uri)) {
                            activity.openH5Url(uri, hasTitleBar);
                            ret = 200;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ret = -100;
                    LogUtils.info("CommonBridgeHandlerImpl", "jsxOpenUrlInNewWindow: params == null");
                    StatsReporter.reportEvent("js_params_null", "jsxOpenUrlInNewWindow");
                }
                JSONObject back = new JSONObject();
                try {
                    back.put("code", ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (function != null) {
                    function.onCallBack(back.toString());
                }
            }
        }
    }

    /**
     * Hides the page through onHide and replies 200, with no log line. When the bridge is gone
     * nothing is sent.
     */
    @Override
    public void closeWindow(String data, CallBackFunction function) {
        if (activityRef != null){
            NativeBridge activity = activityRef == null ? null : activityRef.get();
            if (activity != null) {
                activity.onHide();
                JSONObject back = new JSONObject();
                try {
                    back.put("code", 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (function != null) {
                    function.onCallBack(back.toString());
                }
            }
        }
    }

    /**
     * Encrypts "plainText" with SecBrowser.encryptAES under the application context and returns
     * the result as data.encryptText. A missing "plainText" is encrypted as an empty string rather
     * than rejected. A non-JSON argument or a non-integer "isPrivateEncrypt" gives 400 with data
     * unset. If the cipher itself throws, data is already present with encryptText left null.
     */
    @Override
    public void encryptString(String data, CallBackFunction function) {
        EncryptStringBean bean = new EncryptStringBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    // read only to validate the value type
                    if (jsonObject.has("isPrivateEncrypt")) {
                        jsonObject.getInt("isPrivateEncrypt");
                    }
                    String plainText = jsonObject.has("plainText") ? jsonObject.getString("plainText") : "";
                    bean.data = new EncryptStringBean.DataBean();
                    bean.data.encryptText = SecBrowser.encryptAES(Browser.getApplication(), plainText);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxEncryptString: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxEncryptString");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Reverses encryptString: reads "encryptText", which defaults to empty, runs
     * SecBrowser.decryptAES with the same application context and returns data.plainText. The
     * outcomes match encryptString: 200 on success, 400 on a parse or cipher failure, -100 for an
     * empty argument.
     */
    @Override
    public void decryptString(String data, CallBackFunction function) {
        DecryptStringBean bean = new DecryptStringBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    // read only to validate the value type
                    if (jsonObject.has("isPrivateEncrypt")) {
                        jsonObject.getInt("isPrivateEncrypt");
                    }
                    String encryptText = jsonObject.has("encryptText") ? jsonObject.getString("encryptText") : "";
                    bean.data = new DecryptStringBean.DataBean();
                    bean.data.plainText = SecBrowser.decryptAES(Browser.getApplication(), encryptText);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxDecryptString: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxDecryptString");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Returns the account's cookie, passid, phone, avatar, nickname and username when the chosen
     * login test passes. The test is picked by the "checkPhoneLogin" key.
     */
    @Override
    public void getCommonUserInfo(String data, CallBackFunction function) {
        GetCommonUserInfoBean bean = new GetCommonUserInfoBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    // checkPhoneLogin picks the login test. Absent or 0 uses isLogined, 1 uses
                    // hasValidPhone, and any other value is logged and reported as js_value_e. In
                    // all three cases the code is 200. data is filled only when the chosen test
                    // passes, so a logged-out user gets {"code":200} with no data object, since
                    // fastjson leaves null fields out by default.
                    int checkPhoneLogin;
                    if (jsonObject.has("checkPhoneLogin")) {
                        checkPhoneLogin = jsonObject.getInt("checkPhoneLogin");
                    } else {
                        checkPhoneLogin = 0;
                    }
                    if (checkPhoneLogin == 0) {
                        if (AccountManager.getInstance().isLogined()) {
                            bean.data = new GetCommonUserInfoBean.DataBean();
                            bean.data.cookie = AccountManager.getInstance().getUserCookie();
                            bean.data.passId = AccountManager.getInstance().getPassid();
                            bean.data.phone = AccountManager.getInstance().getPhone();
                            bean.data.profilePhoto = AccountManager.getInstance().getAvatar();
                            bean.data.nick = AccountManager.getInstance().getNickname();
                            bean.data.userName = AccountManager.getInstance().getUsername();
                        }
                    } else if (checkPhoneLogin == 1) {
                        if (AccountManager.getInstance().hasValidPhone()) {
                            bean.data = new GetCommonUserInfoBean.DataBean();
                            bean.data.cookie = AccountManager.getInstance().getUserCookie();
                            bean.data.passId = AccountManager.getInstance().getPassid();
                            bean.data.phone = AccountManager.getInstance().getPhone();
                            bean.data.profilePhoto = AccountManager.getInstance().getAvatar();
                            bean.data.nick = AccountManager.getInstance().getNickname();
                            bean.data.userName = AccountManager.getInstance().getUsername();
                        }
                    } else {
                        LogUtils.info("CommonBridgeHandlerImpl",
                                "unsupport 'checkPhoneLogin' on 'jsxGetCommonUserInfo'");
                        StatsReporter.reportEvent("js_value_e",
                                "unsupport 'checkPhoneLogin' on 'jsxGetCommonUserInfo'");
                    }
                    bean.code = 200;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxGetCommonUserInfo: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxGetCommonUserInfo");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Wraps AccountManager.getLoginState in data.loginState, ignoring argument and bridge. Because
     * data is created first, an exception from getLoginState yields code 400 with an empty data
     * object still attached.
     */
    @Override
    public void getLoginState(String data, CallBackFunction function) {
        GetLoginStateBean bean = new GetLoginStateBean();
        try {
            bean.data = new GetLoginStateBean.DataBean();
            bean.data.loginState = AccountManager.getInstance().getLoginState();
            bean.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            bean.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * The "type" key chooses the action: 1 calls onShow and 2 calls onHide. Absent means 0 and,
     * like any other value, is only logged and reported. The reply is 200 even when the bridge is
     * gone and nothing was shown or hidden. Only an unparsable argument or a non-integer "type"
     * gives 400.
     */
    @Override
    public void onNormalClick(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    int type = 0;
                    if (jsonObject.has("type")) {
                        type = jsonObject.getInt("type");
                    }
                    // The bridge is looked up after parsing. A parse failure therefore replies 400
                    // whether or not the page still exists.
                    NativeBridge activity = activityRef == null ? null : activityRef.get();
                    switch (type) {
                        case 1:
                            if (activity != null) {
                                activity.onShow();
                            }
                            break;
                        case 2:
                            if (activity != null) {
                                activity.onHide();
                            }
                            break;
                        default:
                            LogUtils.info("CommonBridgeHandlerImpl", "unsupport 'type' on 'jsxOnNormalClick'");
                            StatsReporter.reportEvent("js_value_e",
                                    "unsupport 'type' on 'jsxOnNormalClick'");
                            break;
                    }
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxOnNormalClick params == null");
            StatsReporter.reportEvent("js_params_null", "jsxOnNormalClick");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Routes a navigation request by "jumpType", with every key optional and defaulting to an
     * empty string. Type "6" selects a native screen by "jumpNativeTag". "1" opens jumpUrl with
     * title through openStarApp. "2", "4" and "9" take jumpDeepLink, "5" and "8" take jumpUrl, and
     * "7" triggers an update check. Unknown types or tags are logged and reported but still reply
     * 200.
     */
    @Override
    public void jumpPage(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        // An empty argument or a missing bridge skips everything here. The bean is then sent
        // without a code, and without the -100 log and stats event that other handlers emit.
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    // org.json's getString converts non-string values to text. So {"jumpType":6}
                    // reads as "6" and takes the same branch as {"jumpType":"6"}.
                    String jumpType = "";
                    if (jsonObject.has("jumpType")) {
                        jumpType = jsonObject.getString("jumpType");
                    }
                    String jumpNativeTag = "";
                    if (jsonObject.has("jumpNativeTag")) {
                        jumpNativeTag = jsonObject.getString("jumpNativeTag");
                    }
                    String jumpUrl = "";
                    if (jsonObject.has("jumpUrl")) {
                        jumpUrl = jsonObject.getString("jumpUrl");
                    }
                    String jumpDeepLink = "";
                    if (jsonObject.has("jumpDeepLink")) {
                        jumpDeepLink = jsonObject.getString("jumpDeepLink");
                    }
                    String title = "";
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    // read only to validate the value type
                    if (jsonObject.has("jumpSource")) {
                        jsonObject.getString("jumpSource");
                    }
                    // Example: {"jumpType":"6","jumpNativeTag":"browser_normalWeb","jumpUrl":"u"}
                    // reaches openNormalWeb("u"). The same tag with no jumpUrl passes an empty
                    // string. Of the native tags, only browser_normalWeb reads jumpUrl.
                    if (TextUtils.equals(jumpType, "6")) {
                        if (TextUtils.equals(jumpNativeTag, "browser_homepage")) {
                            activity.openHomepage();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_newsList")) {
                            activity.openNewsList();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_searchInput")) {
                            activity.openUrlInput();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_sdkShortVideo")) {
                            activity.openSdkShortVideo();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_sdkSmallVideo")) {
                            activity.openSdkSmallVideo();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_wsSmallVideo")) {
                            activity.openWsSmallVideo();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_mine")) {
                            activity.openMine();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_taskCenter")) {
                            activity.openTaskCenter();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_normalWeb")) {
                            activity.openNormalWeb(jumpUrl);
                        } else if (TextUtils.equals(jumpNativeTag, "browser_userCenter")) {
                            activity.openUserCenter();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_feedback")) {
                            activity.openFeedback();
                        } else if (TextUtils.equals(jumpNativeTag, "browser_novel")) {
                            activity.openNovelHome();
                        } else {
                            LogUtils.info("CommonBridgeHandlerImpl", "unsupport 'jumpNativeTag' on 'jsxJumpPage'");
                            StatsReporter.reportEvent("js_value_e",
                                    "unsupport 'jumpNativeTag' on 'jsxJumpPage'");
                        }
                    } else if (TextUtils.equals(jumpType, "1")) {
                        activity.openStarApp(jumpUrl, title);
                    } else if (TextUtils.equals(jumpType, "2")) {
                        activity.openThirdPartyApp(jumpDeepLink);
                    } else if (TextUtils.equals(jumpType, "4")) {
                        activity.openGame(jumpDeepLink);
                    } else if (TextUtils.equals(jumpType, "5")) {
                        activity.openLink(jumpUrl);
                    } else if (TextUtils.equals(jumpType, "7")) {
                        activity.checkUpdate();
                    } else if (TextUtils.equals(jumpType, "8")) {
                        activity.openEncodedUrl(jumpUrl);
                    } else if (TextUtils.equals(jumpType, "9")) {
                        activity.openNovelRead(jumpDeepLink);
                    } else {
                        LogUtils.info("CommonBridgeHandlerImpl", "unsupport 'jumpType' on 'jsxJumpPage'");
                        StatsReporter.reportEvent("js_value_e",
                                "unsupport 'jumpType' on 'jsxJumpPage'");
                    }
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Collects night mode, the KitKat check, bottom-navigation data, no-picture mode and no-trace
     * mode from static helpers into one object. Argument and bridge are ignored. Because data is
     * created first, a throwing getter gives code 400 while the fields set before it remain in
     * data.
     */
    @Override
    public void getCommonConfig(String data, CallBackFunction function) {
        GetCommonConfigBean bean = new GetCommonConfigBean();
        try {
            bean.data = new GetCommonConfigBean.DataBean();
            bean.data.isNightMode = NightModeHelper.isNightMode();
            bean.data.enableForStar = StarSwitchManager.isKitKatOrLater();
            bean.data.newsListType = BottomNavJson.getJumpTypesJson();
            bean.data.videoListType = BottomNavJson.getDefaultIndex();
            bean.data.isSmartNoPic = WebConfig.isSmartNoPic();
            bean.data.isNonTraceMode = WebConfig.getInstance().isNonTraceMode();
            bean.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            bean.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Passes "bgColor" (default empty) and a dark-font flag to updateImmersionBar. The flag is
     * true only when "fontIsDark" equals 1, so absent, 0 or 2 all give false. Example:
     * '{"bgColor":"#ffffff","fontIsDark":1}' gives updateImmersionBar("#ffffff", true). An empty
     * argument or a missing bridge sends the bean with no code set.
     */
    @Override
    public void updateStatusBar(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    activity.updateImmersionBar(jsonObject.has("bgColor") ? jsonObject.getString("bgColor") : "",
                            (jsonObject.has("fontIsDark") ? jsonObject.getInt("fontIsDark") : 0) == 1);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Builds the common request parameters from SystemInfo plus the account passid, ignoring
     * argument and bridge. Numeric values become strings by concatenation with "", so an SDK level
     * of 30 is sent as "30". The two hot-version fields are always empty strings. Any throwing
     * getter gives 400 with the earlier fields kept.
     */
    @Override
    public void getCommonParam(String data, CallBackFunction function) {
        GetCommonParamBean bean = new GetCommonParamBean();
        try {
            bean.data = new GetCommonParamBean.DataBean();
            bean.data.commonAppName = SystemInfo.getAppName();
            bean.data.commonPlatform = SystemInfo.getOsName();
            bean.data.commonChannel = SystemInfo.getChannel();
            bean.data.commonAppVersion = SystemInfo.getVersionName();
            bean.data.commonAppVersionCode = "" + SystemInfo.getVersionCode();
            bean.data.commonPackagename = SystemInfo.getEmptyString();
            bean.data.commonImei = SystemInfo.getImei();
            bean.data.commonUid = SystemInfo.getDeviceId();
            bean.data.commonRegId = SystemInfo.getPushToken();
            bean.data.commonOSVersion = "" + SystemInfo.getSdkInt();
            bean.data.commonOSVersionName = SystemInfo.getOsVersion();
            bean.data.commonHotAppVersion = "";
            bean.data.commonHotAppVersionCode = "";
            bean.data.passid = AccountManager.getInstance().getPassid();
            bean.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            bean.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Looks up "packageName" (default empty) through AppInfo, and both outcomes reply 200 with a
     * data object. An installed app carries its package name, version code and version name. A
     * missing app is signalled only by appVersionCode "-1" with the other fields unset, so callers
     * must test the version code, not the reply code. Example: '{"packageName":"p"}' for an absent
     * package replies data {"appVersionCode":"-1"}.
     */
    @Override
    public void queryApp(String data, CallBackFunction function) {
        QueryAppBean bean = new QueryAppBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    String packageName = "";
                    if (jsonObject.has("packageName")) {
                        packageName = jsonObject.getString("packageName");
                    }
                    if (AppInfo.isAppInstalled(Browser.getApplication(), packageName)) {
                        bean.data = new QueryAppBean.DataBean();
                        bean.data.packageName = packageName;
                        bean.data.appVersionCode = "" + AppInfo.getAppVersionCode(Browser.getApplication(), packageName);
                        bean.data.appVersionName = AppInfo.getAppVersionName(Browser.getApplication(), packageName);
                        bean.code = 200;
                    } else {
                        bean.data = new QueryAppBean.DataBean();
                        bean.code = 200;
                        bean.data.appVersionCode = "-1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxQueryApp: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxQueryApp");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Forwards a page event to StatsReporter. With no "eventSecName", or an empty one, the
     * string-array overload gets a one-element array holding eventName. Otherwise the two-argument
     * overload gets both names. Example: '{"eventName":"a","eventSecName":"b"}' calls
     * reportEvent("a", "b"), while '{"eventName":"a"}' reports new String[]{"a"}. A missing
     * eventName is reported as an empty string.
     */
    @Override
    public void statistics(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    String eventName = "";
                    if (jsonObject.has("eventName")) {
                        eventName = jsonObject.getString("eventName");
                    }
                    String eventSecName = "";
                    if (jsonObject.has("eventSecName")) {
                        eventSecName = jsonObject.getString("eventSecName");
                    }
                    if (TextUtils.isEmpty(eventSecName)) {
                        StatsReporter.reportEvent(new String[]{eventName});
                    } else {
                        StatsReporter.reportEvent(eventName, eventSecName);
                    }
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxStatistics: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxStatistics");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Maps "needIntercept" to setLoading: 1 gives true, and absent or any other integer gives
     * false. The code is 200 after the call, 400 on a parse error or non-integer value, and unset
     * when the argument is empty or the bridge is gone.
     */
    @Override
    public void onNeedInterceptBack(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    activity.setLoading((jsonObject.has("needIntercept") ? jsonObject.getInt("needIntercept") : 0) == 1);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Reports this app's package name, version code (turned into a string) and version name from
     * AppInfo. The channel comes from SystemInfo, whereas getDeviceInfo takes it from AppInfo.
     * Argument and bridge are ignored, and any throwing helper gives 400.
     */
    @Override
    public void getAppInfo(String data, CallBackFunction function) {
        GetAppInfoBean bean = new GetAppInfoBean();
        try {
            bean.data = new GetAppInfoBean.DataBean();
            bean.data.packageName = AppInfo.getPackageName(Browser.getApplication());
            bean.data.appVersionCode = "" + AppInfo.getVersionCode(Browser.getApplication());
            bean.data.appVersionName = AppInfo.getVersionName(Browser.getApplication());
            bean.data.channel = SystemInfo.getChannel();
            bean.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            bean.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Passes four title-bar settings to updateTitleBar, each with a default when absent:
     * hasTitleBar 0, title empty, backStyle 0, closeStyle 0. So '{"title":"T"}' calls
     * updateTitleBar(0, "T", 0, 0). The hasTitleBar default here is 0, while openUrlInNewWindow
     * uses 1.
     */
    @Override
    public void controlTitleBar(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    activity.updateTitleBar(jsonObject.has("hasTitleBar") ? jsonObject.getInt("hasTitleBar") : 0,
                            jsonObject.has("title") ? jsonObject.getString("title") : "",
                            jsonObject.has("backStyle") ? jsonObject.getInt("backStyle") : 0,
                            jsonObject.has("closeStyle") ? jsonObject.getInt("closeStyle") : 0);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Stores "value" under "key" in the app's preferences through PreferenceUtils, with either key
     * falling back to an empty string. So '{"value":"v"}' writes "v" under an empty key. Values
     * are stored as strings: org.json's getString turns a number such as 5 into "5".
     */
    @Override
    public void saveData(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    String key = jsonObject.has("key") ? jsonObject.getString("key") : "";
                    String value = jsonObject.has("value") ? jsonObject.getString("value") : "";
                    PreferenceUtils.putString(Browser.getApplication(), key, value);
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxSaveData: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxSaveData");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Reads "key" from the same preferences that saveData writes, using an empty string as the
     * default, and echoes the key back in data. An unknown key therefore looks the same as a
     * stored empty value: both reply 200 with value "".
     */
    @Override
    public void getData(String data, CallBackFunction function) {
        GetDataBean bean = new GetDataBean();
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    String key = "";
                    if (jsonObject.has("key")) {
                        key = jsonObject.getString("key");
                    }
                    String value = PreferenceUtils.getString(Browser.getApplication(), key, "");
                    bean.data = new GetDataBean.DataBean();
                    bean.data.key = key;
                    bean.data.value = value;
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxGetData: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxGetData");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * The reply is fixed at data.isBrowserClient 1 with code 200, regardless of argument or
     * bridge.
     */
    @Override
    public void isBrowserClient(String data, CallBackFunction function) {
        IsBrowserClientBean bean = new IsBrowserClientBean();
        try {
            bean.data = new IsBrowserClientBean.DataBean();
            bean.data.isBrowserClient = 1;
            bean.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            bean.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Unlike the org.json handlers, this one parses with fastjson. Its getIntValue and
     * getBooleanValue give 0 and false for absent keys, so '{}' builds parameters for taskId 0
     * synchronously. Code 200 is set before building, so an exception from the synchronous build
     * replaces it with 400.
     */
    @Override
    public void encryptStarString(String data, CallBackFunction function) {
        EncryptStarStringBean bean = new EncryptStarStringBean();
        if (!TextUtils.isEmpty(data)){
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject != null) {
                    int taskId = jsonObject.getIntValue("taskId");
                    boolean with50Bang = jsonObject.getBooleanValue("with50Bang");
                    bean.data = new EncryptStarStringBean.DataBean();
                    bean.code = 200;
                    // When "with50Bang" is true, the method returns early and the only reply comes
                    // from the listener, whenever it fires. The common callback at the end is
                    // skipped. bean and function are captured by the anonymous listener, so they
                    // must stay effectively final.
                    if (with50Bang) {
                        // the result is delivered asynchronously through the callback
                        ParamBuilder.buildEncryptedParams(taskId, null,
                                new ParamBuilder.OnParamsReadyListener() {
                            @Override
                            public void onParamsReady(String encryptText) {
                                bean.data.encryptText = encryptText;
                                if (function != null) {
                                    function.onCallBack(JSON.toJSONString(bean));
                                }
                            }
                        });
                        return;
                    }
                    // On the synchronous path the returned text fills encryptText, and the common
                    // reply below sends it with code 200.
                    bean.data.encryptText = ParamBuilder.buildEncryptedParams(taskId, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxEncryptStarString: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxEncryptStarString");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Forwards "mode", "jumpUrl", "drawableGold" and "fromPage" to showFloatingGold. fastjson's
     * getString yields null rather than throwing for an absent key, so partial input still reaches
     * the bridge, with nulls. An empty argument or a missing bridge sends the bean with no code.
     */
    @Override
    public void setGoldMode(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject != null) {
                    activity.showFloatingGold(jsonObject.getString("mode"), jsonObject.getString("jumpUrl"),
                            jsonObject.getString("drawableGold"), jsonObject.getString("fromPage"));
                }
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Calls onActivityStart on the bridge and replies 200; onPageClosed pairs with it through
     * onActivityStop. Without a bridge the reply carries no code. handleReservedLoadMethod also
     * reaches this method.
     */
    @Override
    public void onPageLoaded(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            try {
                activity.onActivityStart();
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Returns the bridge's isFragmentVisible result as data.isVisible. With no bridge, data stays
     * null and no code is set, so the page receives an empty object.
     */
    @Override
    public void isVisible(String data, CallBackFunction function) {
        IsVisibleBean bean = new IsVisibleBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            try {
                bean.data = new IsVisibleBean.DataBean();
                bean.data.isVisible = activity.isFragmentVisible();
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Calls onActivityStop on the bridge and replies 200, or 400 if that call throws. Without a
     * bridge the reply has no code.
     */
    @Override
    public void onPageClosed(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            try {
                activity.onActivityStop();
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Deserializes the whole argument into a JumpBean with fastjson and hands it to
     * JumpRouter.jump, passing null as the second argument. The bridge is only checked for
     * presence, not used. Routing still needs the page to exist. Parse or routing failures give
     * 400.
     */
    @Override
    public void commonJump(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        if ((activityRef == null ? null : activityRef.get()) != null) {
            try {
                JumpRouter.jump(JSON.parseObject(data, JumpBean.class), null);
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Both settings are optional and independent. "enableRefresh" enables refresh on any non-zero
     * integer, so 2 enables here while gestureControl would disable it. Colors are applied only
     * when both "bgRefreshColor" and "refreshBallColor" are present. '{}' changes nothing and
     * still replies 200.
     */
    @Override
    public void setEnableRefresh(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    if (jsonObject.has("enableRefresh")) {
                        activity.setRefreshEnabled(jsonObject.getInt("enableRefresh") != 0);
                    }
                    if (jsonObject.has("bgRefreshColor") && jsonObject.has("refreshBallColor")) {
                        activity.setBarColors(jsonObject.getString("bgRefreshColor"), jsonObject.getString("refreshBallColor"));
                    }
                    bean.code = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }
    /**
     * Reads its four keys with optString, so absent keys become empty strings instead of errors,
     * and only a non-JSON argument leads to 400. The -100 branch covers both an empty argument and
     * a missing bridge. Here -100 therefore does not always mean the page sent nothing.
     */
    @Override
    public void goToStarDownload(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (!TextUtils.isEmpty(data) && activity != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                activity.startStarTask(jsonObject.optString("type"), jsonObject.optString("packageName"),
                        jsonObject.optString("appName"), jsonObject.optString("isStatsUnlockTask"));
                bean.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                bean.code = 400;
            }
        } else {
            bean.code = -100;
            LogUtils.info("CommonBridgeHandlerImpl", "jsxGoToStarDownload: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxGoToStarDownload");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Ignores the argument, opens the login panel through showLoginPanel and sets code 200.
     * Without a bridge the bean goes out with no code. No try block surrounds the bridge call, so
     * an exception from it leaves before the callback.
     */
    @Override
    public void bindPhone(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.showLoginPanel();
            bean.code = 200;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * Ignores the argument and calls reloadPage on the bridge. The reply follows bindPhone's
     * pattern: 200 when the bridge exists, no code otherwise, and no catch around the call.
     */
    @Override
    public void forceLoad(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        NativeBridge activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.reloadPage();
            bean.code = 200;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    // The page names of these four methods are hidden (blank); each one stands at the place of
    // the method below it in the dispatch order.
    @Override
    public void handleReservedStartMethod(String data, CallBackFunction function) {
        // Behaves exactly as closeWebView, including sending nothing when the bridge is gone.
        closeWebView(data, function);
    }

    @Override
    public void handleReservedPageMethod(String data, CallBackFunction function) {
        // Behaves exactly as isLogin, answering from hasValidPhone even without a bridge.
        isLogin(data, function);
    }

    @Override
    public void handleReservedWindowMethod(String data, CallBackFunction function) {
        // Behaves exactly as goToLogin, reading the optional "pageFrom" and sending nothing when
        // the bridge is gone.
        goToLogin(data, function);
    }

    @Override
    public void handleReservedLoadMethod(String data, CallBackFunction function) {
        // Behaves exactly as onPageLoaded, replying with no code when the bridge is gone.
        onPageLoaded(data, function);
    }
}
