/*
 * Contract for the four page-to-client calls the dispatcher routes; each gets the raw data string
 * from the page and a callback for the reply.
 */
package com.veltetor.minepage;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface MinePageJsHandler {
    /**
     * 点击菜单栏中工具的回调
     */
    public void onToolClick(String data, CallBackFunction function);

    /**
     * 获取菜单栏中工具的状态（夜间模式，无图模式等）
     */
    public void getMenuToolsStatus(String data, CallBackFunction function);

    /**
     * h5询问是否可以展示红包
     */
    public void canShowRedPacket(String data, CallBackFunction function);

    /**
     * h5请求登录
     */
    public void loginInRedPacket(String data, CallBackFunction function);

}
