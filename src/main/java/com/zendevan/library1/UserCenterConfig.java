/*
 * Holds module-wide settings as mutable static fields that any caller reads and writes. The host's
 * ids and keys are assigned from outside, while saveLoginConfig both stores the server's login
 * config JSON and copies its switches into the static flags that the getters read. The save
 * methods write through DataUtil under the fixed keys appDefaultConfig, loginConfig and
 * unionLoginConfig.
 */
package com.zendevan.library1;

import android.content.Context;
import android.text.TextUtils;

import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Settings of the user-center module: the host's ids, the enabled login ways and the login state,
 * filled at init and from the server's login config.
 */
public class UserCenterConfig {
    public static String MID;
    public static String UCKey;
    public static String SDK_VERSION;
    public static String CHANNEL;
    public static String PACKAGE_NAME;
    public static String QQ_APP_ID;
    public static String WECHAT_APP_ID;
    public static String sAliPhoneAuthSecret;

    public static boolean unionLoginEnable;
    public static boolean quietLoginEnable;
    public static boolean fastVerifyEnable;
    /**
     * When true it turns one-tap login off in isFastVerifyEnable, whatever the server config says.
     */
    public static boolean fastVerifyError;
    public static boolean needPermission;
    /**
     * LoginStatus falls back to this default until the user's own choice is stored;
     * saveLoginConfig overwrites it from the server.
     */
    public static boolean protocolStatus;
    public static List<Enum<UcLoginType>> loginType;

    /**
     * These two default to true, unlike the other flags, which start false.
     */
    public static boolean autoFinish = true;
    public static boolean isFastVerifyLoadingShow = true;
    public static boolean isUserLogin;
    /**
     * Starts as "" rather than null.
     */
    public static String cookie = "";

    public static List<Enum<UcLoginType>> getLoginType() {
        // Null unless it has been set, for example by saveLoginConfig, so callers must allow for
        // null.
        return loginType;
    }

    /**
     * One-tap login is on when it is enabled and its SDK did not fail to start.
     */
    public static boolean isFastVerifyEnable() {
        // fastVerifyEnable true with fastVerifyError true gives false; both conditions are needed.
        return fastVerifyEnable && !fastVerifyError;
    }

    public static boolean isFastVerifyConfigEnable() {
        // Each of these checks treats null and "" alike as not configured.
        return !TextUtils.isEmpty(sAliPhoneAuthSecret);
    }

    public static boolean isWeChatConfigEnable() {
        return !TextUtils.isEmpty(WECHAT_APP_ID);
    }

    public static boolean isQQConfigEnable() {
        return !TextUtils.isEmpty(QQ_APP_ID);
    }

    public static boolean isUnionLoginEnable() {
        return unionLoginEnable;
    }

    public static boolean isQuietLoginEnable() {
        return quietLoginEnable;
    }

    /**
     * Keeps the server's switches for the login ways, as sent with a login token.
     */
    public static void saveAppDefaultConfig(Context context, int showCaptcha, int openCm, int openWx,
                                            int openQq, int openSina, int openUnion) {
        // Any exception is printed and nothing is stored for this call.
        try {
            JSONObject json = new JSONObject();
            json.put("showCaptcha", showCaptcha);
            json.put("openCMLogin", openCm);
            json.put("openWXLogin", openWx);
            json.put("openQQLogin", openQq);
            json.put("openSinaLogin", openSina);
            json.put("openUnionLogin", openUnion);
            // The ints are stored as given in one JSON string, not turned into booleans.
            DataUtil.setStringToSharedPre(context, "appDefaultConfig", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the login config JSON and applies it at once.
     */
    public static void saveLoginConfig(Context context, String json) {
        // The raw JSON is stored before parsing, so it is kept even when toObj returns null and
        // the flags stay unchanged.
        DataUtil.setStringToSharedPre(context, "loginConfig", json);
        LoginCloudConfigEntity config = JsonUtils.toObj(json, LoginCloudConfigEntity.class);
        if (config != null) {
            // One-tap login is enabled from the needShanyan field; each flag is true only when the
            // server sent 1.
            loginType = config.getLoginType();
            fastVerifyEnable = config.isNeedShanyan();
            unionLoginEnable = config.unionLoginEnable();
            quietLoginEnable = config.isQuietLogin();
            protocolStatus = config.isProtocolStatus();
        }
    }

    public static void saveUnionLoginConfig(Context context, String config) {
        // A null config is stored as "".
        DataUtil.setStringToSharedPre(context, "unionLoginConfig", config == null ? "" : config);
    }
}
