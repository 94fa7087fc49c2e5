/*
 * Adapts the JS bridge to a MinePageView. Tool clicks, menu refreshes and login requests from the
 * page reach the view only while it reports a logged-in user, and are otherwise dropped.
 */
package com.veltetor.minepage;

import android.text.TextUtils;

import com.veltetor.jsbridge.BaseBridgeWebViewFragment;
import com.veltetor.jsbridge.FragmentBridge;
import com.veltetor.minepage.bean.JsToolClickParamModel;

public class MinePageBridge extends FragmentBridge {

    private MinePageView view;

    public MinePageBridge(BaseBridgeWebViewFragment fragment, MinePageView view) {
        super(fragment);

        // The view is required up front because every method below calls it without a null check.
        if (view == null) {
            throw new IllegalArgumentException("Invalid MinePageViewBridge param");
        }
        this.view = view;
    }

    /**
     * h5让client去响应工具条中工具的点击事件
     */
    public void dispatchToolClick(JsToolClickParamModel clickDataBean) {
        if(clickDataBean == null || TextUtils.isEmpty(clickDataBean.toolType) || !view.isLoggedIn()){
            return;
        }
        view.handleToolClick(clickDataBean);
    }

    /**
     * h5通知client去刷新工具条中工具的状态
     */
    public void notifyMenuStatusChanged() {
        if(view.isLoggedIn()){
            view.onMenuStatusRefresh();
        }
    }

    /**
     * Forwards only when isLoggedIn is true; a logged-out view gets no call.
     */
    public void requestLogin() {
        if(view.isLoggedIn()){
            view.onLoginInRedPacket();
        }
    }
}
