/*
 * Exposes account operations to web pages through a WebView JavaScript bridge. getSource builds an
 * encrypted credential bundle, signs it and returns it as JSON. userLogout clears the local
 * account and resets the features that depend on it. onError forwards page errors. Both onError
 * and userLogout end by notifying the LogoutListener given at construction, if it is not null, and
 * getSource relies on signParams to turn its three request fields into an MD5 signature.
 */
package com.veltetor.account.webviewbridge;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.novel.NovelAccountEvent;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.MD5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserCenterBridge {

    /**
     * May be null; each callback site checks it before use.
     */
    private LogoutListener listener;

    public UserCenterBridge(LogoutListener listener) {
        this.listener = listener;
    }

    public interface LogoutListener {
        void onError2();
        void onLogout();
    }

    /**
     * 获取 Source 加密参数信息
     */
    @JavascriptInterface
    public String getSource() {
        String mid = ResourceUtils.getString(Browser.getApplication(), R.string.account_mid);
        // The current user cookie is prefixed and AES-encrypted, so the page receives it only in
        // encrypted form.
        String I = "I=" + AccountManager.getInstance().getUserCookie();
        String source = AesEncrypter.encrypt(I);
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
        String timestamp = "" + System.currentTimeMillis() / 1000L;

        Map<String, String> sigParams = new HashMap<>();
        sigParams.put("mid", mid);
        sigParams.put("source", source);
        sigParams.put("timestamp", timestamp);
        // The signature covers exactly the three values placed in the model, so they must be sent
        // on together and unchanged.
        String sign = signParams(sigParams);
        SourceModel sModel = new SourceModel(mid, source, timestamp, sign);
        // fastjson serializes the public fields of SourceModel into a JSON object with keys mid,
        // source, timestamp and sign.
        return JSON.toJSONString(sModel);
    }

    @JavascriptInterface
    public void onError(String str, String str1) {
        if (listener != null)
            listener.onError2();
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void userLogout(String json) {
        // The local account is cleared first, then each dependent module is reset in turn, and the
        // listener is notified last so it runs after the whole logout has happened.
        AccountManager.getInstance().clearAccount();
        StarBubbleManager.getInstance().reset();
        UserCenterManager.logout();
        PlanetSdkManager.getInstance().initTaskCenter();
        SdkNewsHelper.onLogout();
        // 置需要主动更新本地存储的开关
        PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_set_local_storage", true);
        // Subscribers on the event bus receive a NovelAccountEvent with code 1.
        BusProvider.getInstance().post(new NovelAccountEvent(1));
        //注销成功次数
        StatsReporter.onEvent(new String[]{"注销成功次数"});

        if (listener != null)
            listener.onLogout();
    }

    /**
     * Sorts the keys, joins them as key=value& pairs, appends the UCKey entry from resources and
     * returns the MD5 of the whole string; for this map the input is
     * "mid=M&source=S&timestamp=T&UCKey=K". A null or empty map returns null.
     */
    private String signParams(Map<String, String> timeOutParamsMap) {
        if (timeOutParamsMap != null && timeOutParamsMap.size() > 0) {
            String UCKey = ResourceUtils.getString(Browser.getApplication(), R.string.uckey_browser2345);
            ArrayList<String> list = new ArrayList<String>(timeOutParamsMap.keySet());
            // Sorting makes the string independent of HashMap iteration order, which is
            // unspecified.
            Collections.sort(list);

            StringBuilder sb = new StringBuilder();
            for (String key : list) {
                String value = timeOutParamsMap.get(key);
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
            // UCKey is not sorted with the other keys, so it always comes last.
            sb.append("UCKey");
            sb.append("=");
            sb.append(UCKey);
            return MD5Utils.strMD5(sb.toString());
        } else {
            return null;
        }
    }

    /**
     * 获取source等的网络请求参数信息
     */
    public static class SourceModel implements INoProGuard {
        /**
         * 商家ID
         */
        public String mid;
        /**
         * 源参数组合
         */
        public String source;
        /**
         * 当前时间秒数
         */
        public String timestamp;
        /**
         * 真实网络请求的sign签名
         */
        public String sign;

        /**
         * @param mid       商家ID
         * @param source    源参数组合
         * @param timestamp 当前时间秒数
         * @param sign      真实网络请求的sign签名
         */
        public SourceModel(String mid, String source, String timestamp, String sign) {
            this.mid = mid;
            this.source = source;
            this.timestamp = timestamp;
            this.sign = sign;
        }
    }

}
