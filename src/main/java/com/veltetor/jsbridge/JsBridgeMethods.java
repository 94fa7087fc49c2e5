/*
 * Lists the operations that web pages can request through the bridge, one method per operation,
 * each receiving the raw params text and the reply callback. CommonBridgeHandler maps fixed
 * request names onto these methods, for example "jsx_getLoginState" to getLoginState.
 */
package com.veltetor.jsbridge;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface JsBridgeMethods {
    /**
     * Called for "jsCallJavaReLogin". params is the request's "params" value as text, or "" when
     * the request had none, and function may be null when the bridge supplied no callback; the
     * same holds for every method here.
     */
    void reLogin(String params, CallBackFunction function);

    void startActivity(String params, CallBackFunction function);

    void handleReservedStartMethod(String params, CallBackFunction function);

    void getDeviceInfo(String params, CallBackFunction function);

    void gestureControl(String params, CallBackFunction function);

    void newStartActivity(String params, CallBackFunction function);

    void handleBack(String params, CallBackFunction function);

    /**
     * Called for "jsx_encryptString"; the inverse request "jsx_decryptString" goes to
     * decryptString.
     */
    void encryptString(String params, CallBackFunction function);

    void handleReservedWindowMethod(String params, CallBackFunction function);

    void handleReservedPageMethod(String params, CallBackFunction function);

    /**
     * Called for "jsx_openUrlInNewWindow", while "jsx_closeWindow" goes to closeWindow.
     */
    void openUrlInNewWindow(String params, CallBackFunction function);

    void closeWindow(String params, CallBackFunction function);

    void getCommonUserInfo(String params, CallBackFunction function);

    void decryptString(String params, CallBackFunction function);

    void getLoginState(String params, CallBackFunction function);

    void onNormalClick(String params, CallBackFunction function);

    void getCommonConfig(String params, CallBackFunction function);

    void jumpPage(String params, CallBackFunction function);

    void updateStatusBar(String params, CallBackFunction function);

    void getCommonParam(String params, CallBackFunction function);

    /**
     * Called for "jsx_onNeedInterceptBack", while "jsCallJavaHandleBack" goes to handleBack.
     */
    void onNeedInterceptBack(String params, CallBackFunction function);

    void getAppInfo(String params, CallBackFunction function);

    void controlTitleBar(String params, CallBackFunction function);

    void isBrowserClient(String params, CallBackFunction function);

    void getData(String params, CallBackFunction function);

    void encryptStarString(String params, CallBackFunction function);

    void goToStarDownload(String params, CallBackFunction function);

    void bindPhone(String params, CallBackFunction function);

    void forceLoad(String params, CallBackFunction function);

    void handleReservedLoadMethod(String params, CallBackFunction function);

    void commonJump(String params, CallBackFunction function);

    void setEnableRefresh(String params, CallBackFunction function);

    void saveData(String params, CallBackFunction function);

    void queryApp(String params, CallBackFunction function);

    void statistics(String params, CallBackFunction function);

    void closeWebView(String params, CallBackFunction function);

    void isLogin(String params, CallBackFunction function);

    void goToLogin(String params, CallBackFunction function);

    void setGoldMode(String params, CallBackFunction function);

    void onPageLoaded(String params, CallBackFunction function);

    void isVisible(String params, CallBackFunction function);

    void onPageClosed(String params, CallBackFunction function);
}
