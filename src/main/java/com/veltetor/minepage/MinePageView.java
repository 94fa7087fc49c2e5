/*
 * The client view that the bridge drives; isLoggedIn gates the other three calls, which the bridge
 * makes only when it returns true.
 */
package com.veltetor.minepage;

import com.veltetor.minepage.bean.JsToolClickParamModel;

public interface MinePageView {
    /**
     * h5点击菜单栏的工具
     */
    public void handleToolClick(JsToolClickParamModel clickDataBean);

    /**
     * 刷新菜单栏工具状态
     */
    public void onMenuStatusRefresh();

    /**
     * 判断是否登录
     */
    public boolean isLoggedIn();

    /**
     * 请求登陆
     */
    public void onLoginInRedPacket();
}
