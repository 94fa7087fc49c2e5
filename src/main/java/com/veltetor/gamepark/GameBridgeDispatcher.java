/*
 * Routes bridge calls from web pages that the base handler does not recognise to the matching
 * GameBridgeHandler method, matching the method name exactly.
 */
package com.veltetor.gamepark;

import android.text.TextUtils;

import com.veltetor.jsbridge.CommonBridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class GameBridgeDispatcher extends CommonBridgeHandler {
    /**
     * The same object handed to the superclass, kept under the game interface type so that the
     * extra methods can be called.
     */
    private GameBridgeHandler bridgeHandler;

    public GameBridgeDispatcher(GameBridgeHandlerImpl CommonBridgeHandlerImpl) {
        super(CommonBridgeHandlerImpl);
        bridgeHandler = CommonBridgeHandlerImpl;
    }

    /**
     * Returns true once a name matches and the call is forwarded; the handler then answers through
     * the callback. Any other name, including null, returns false, so the call counts as
     * unhandled.
     */
    @Override
    public boolean handleUnknownMethod(String methodName, String jsonData, CallBackFunction callBackFunction) {
        if (TextUtils.equals(methodName, "handleStartAPPHomeActivity")) {
            bridgeHandler.startAppHome(jsonData, callBackFunction);
        } else if(TextUtils.equals(methodName, "jsCallJavaAppVersionCode")) {
            bridgeHandler.getAppVersion(jsonData, callBackFunction);
        } else if(TextUtils.equals(methodName, "jsCallJavaUserInfo")) {
            bridgeHandler.getUserInfo(jsonData, callBackFunction);
        } else if(TextUtils.equals(methodName, "jsx_getPublicUserInfo")) {
            bridgeHandler.getPublicUserInfo(jsonData, callBackFunction);
        } else if(TextUtils.equals(methodName, "jsCallJavaQueryAPP")) {
            bridgeHandler.queryApp2(jsonData, callBackFunction);
        } else {
            return false;
        }
        return true;
    }
}
