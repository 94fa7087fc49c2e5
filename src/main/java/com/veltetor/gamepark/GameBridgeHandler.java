/*
 * Contract for the game-park bridge calls: each method receives the raw string from the page and
 * replies through the callback, which the implementation checks for null before replying.
 */
package com.veltetor.gamepark;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface GameBridgeHandler {

    // 启动应用主页
    public void startAppHome(String jsonData, CallBackFunction callBackFunction);

    // 获取应用版本号
    public void getAppVersion(String jsonData, CallBackFunction callBackFunction);

    void getUserInfo(String jsonData, CallBackFunction callBackFunction);

    void queryApp2(String jsonData, CallBackFunction callBackFunction);

    void getPublicUserInfo(String jsonData, CallBackFunction callBackFunction);
}
