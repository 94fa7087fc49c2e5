/*
 * Receives JavaScript bridge calls as JSON text, reads the required "method" name and the optional
 * "params" string, and forwards both, with the reply callback, to the matching JsBridgeMethods
 * operation. Dispatch is by exact string match over a fixed chain of names. A name with no match
 * is offered to handleUnknownMethod, which subclasses can override. Empty input, a null methods
 * object, bad JSON, a missing method name or an unhandled name each end in a reply with code 404
 * through sendNotFound.
 */
package com.veltetor.jsbridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.jsbridge.bean.BaseBridgeBean;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommonBridgeHandler implements BridgeHandler {
    /**
     * Receives every dispatched call and is protected so subclasses can reach it from
     * handleUnknownMethod; when it is null, handler answers every request with 404 without
     * parsing.
     */
    protected JsBridgeMethods methods;

    public CommonBridgeHandler(JsBridgeMethods methods) {
        this.methods = methods;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Rejects a null or empty payload and a missing methods object before parsing, so the
        // dispatch below can assume methods is non-null.
        if (TextUtils.isEmpty(data) || methods == null) {
            sendNotFound(function);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws when "method" is absent, which lands in the catch and produces 404;
            // for example {"params":"x"} is answered with code 404.
            String method = jsonObject.getString("method");
            String params = "";
            if (jsonObject.has("params")) {
                // Android's org.json getString coerces non-string values, so a params object such
                // as {"a":1} reaches the method as its JSON text; without the key, params stays
                // "".
                params = jsonObject.getString("params");
            }

            handleMethod(method, params, function);
        } catch (Exception e) {
            e.printStackTrace();
            sendNotFound(function);
        }
    }

    /**
     * Compares the name case-sensitively against each known name in turn and calls the first
     * match. The callback is passed through untouched and may be null, so each JsBridgeMethods
     * implementation must cope with a null callback and is responsible for any reply.
     */
    private void handleMethod(final String method, final String params, final CallBackFunction function) {
        LogUtils.log("CommonBridgeHandler", "handleMethod: " + method + ", " + params);

        if (TextUtils.isEmpty(method)) {
            sendNotFound(function);
            return;
        }

        if (TextUtils.equals(method, "jsCallJavaReLogin")) {
            methods.reLogin(params, function);
        } else if (TextUtils.equals(method, "jsCallJavaStartActivity")) {
            methods.startActivity(params, function);
        } else if (TextUtils.equals(method, "")) {
            methods.handleReservedStartMethod(params, function);
        } else if (TextUtils.equals(method, "jsCallJavaGestureControl")) {
            methods.gestureControl(params, function);
        } else if (TextUtils.equals(method, "jsCallJavaGetDeviceInfo")) {
            methods.getDeviceInfo(params, function);
        } else if (TextUtils.equals(method, "jsCallJavaNewStartActivity")) {
            methods.newStartActivity(params, function);
        } else if (TextUtils.equals(method, "")) {
            methods.handleReservedPageMethod(params, function);
        } else if (TextUtils.equals(method, "")) {
            methods.handleReservedWindowMethod(params, function);
        } else if (TextUtils.equals(method, "jsx_openUrlInNewWindow")) {
            methods.openUrlInNewWindow(params, function);
        } else if (TextUtils.equals(method, "jsx_closeWindow")) {
            methods.closeWindow(params, function);
        } else if (TextUtils.equals(method, "jsCallJavaHandleBack")) {
            methods.handleBack(params, function);
        } else if (TextUtils.equals(method, "jsx_encryptString")) {
            methods.encryptString(params, function);
        } else if (TextUtils.equals(method, "jsx_decryptString")) {
            methods.decryptString(params, function);
        } else if (TextUtils.equals(method, "jsx_getCommonUserInfo")) {
            methods.getCommonUserInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_getLoginState")) {
            methods.getLoginState(params, function);
        } else if (TextUtils.equals(method, "jsx_onNormalClick")) {
            methods.onNormalClick(params, function);
        } else if (TextUtils.equals(method, "jsx_jumpPage")) {
            methods.jumpPage(params, function);
        } else if (TextUtils.equals(method, "jsx_getCommonConfig")) {
            methods.getCommonConfig(params, function);
        } else if (TextUtils.equals(method, "jsx_updateStatusBar")) {
            methods.updateStatusBar(params, function);
        } else if (TextUtils.equals(method, "jsx_setEnableRefresh")) {
            methods.setEnableRefresh(params, function);
        } else if (TextUtils.equals(method, "jsx_getCommonParam")) {
            methods.getCommonParam(params, function);
        } else if (TextUtils.equals(method, "jsx_queryApp")) {
            methods.queryApp(params, function);
        } else if (TextUtils.equals(method, "jsx_statistics")) {
            methods.statistics(params, function);
        } else if (TextUtils.equals(method, "jsx_onNeedInterceptBack")) {
            methods.onNeedInterceptBack(params, function);
        } else if (TextUtils.equals(method, "jsx_getAppInfo")) {
            methods.getAppInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_controlTitleBar")) {
            methods.controlTitleBar(params, function);
        } else if (TextUtils.equals(method, "jsx_saveData")) {
            methods.saveData(params, function);
        } else if (TextUtils.equals(method, "jsx_getData")) {
            methods.getData(params, function);
        } else if (TextUtils.equals(method, "jsx_isBrowserClient")) {
            methods.isBrowserClient(params, function);
        } else if (TextUtils.equals(method, "jsx_encryptStarString")) {
            methods.encryptStarString(params, function);
        } else if (TextUtils.equals(method, "jsx_goToStarDownload")) {
            methods.goToStarDownload(params, function);
        } else if (TextUtils.equals(method, "jsx_forceLoad")) {
            methods.forceLoad(params, function);
        } else if (TextUtils.equals(method, "")) {
            methods.handleReservedLoadMethod(params, function);
        } else if (TextUtils.equals(method, "jsx_bindPhone")) {
            methods.bindPhone(params, function);
        } else if (TextUtils.equals(method, "jsx_commonJump")) {
            methods.commonJump(params, function);
        } else if (!handleUnknownMethod(method, params, function)) {
            sendNotFound(function);
        }
    }

    private void sendNotFound(CallBackFunction function) {
        // With no callback there is nobody to answer, so the error is dropped.
        if (function != null) {
            BaseBridgeBean result = new BaseBridgeBean();
            result.code = 404;

            // The reply is the fastjson serialization of the bean, with 404 in its code field.
            function.onCallBack(JSON.toJSONString(result));
        }
    }

    /**
     * Extension point for subclasses: return true after handling, and replying to, a name the
     * chain does not know, which suppresses the 404 reply; the base version handles nothing.
     */
    public boolean handleUnknownMethod(String method, String params, CallBackFunction function) {
        return false;
    }
}
