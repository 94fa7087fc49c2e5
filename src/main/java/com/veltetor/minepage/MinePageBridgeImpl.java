/*
 * Answers the page's JS calls. Each method builds a response bean with a code: 200 on success, 400
 * on an exception or missing data, and -100 for empty input in onToolClick. The bean is serialized
 * with fastjson and passed to the callback when one is given. Tool clicks and login requests are
 * forwarded to the weakly held MinePageBridge, and a status query also asks that bridge to refresh
 * the menu after answering.
 */
package com.veltetor.minepage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.jsbridge.CommonBridgeHandlerImpl;
import com.veltetor.jsbridge.bean.BaseBridgeBean;
import com.veltetor.minepage.bean.JsToolClickParamModel;
import com.veltetor.minepage.bean.MenuToolsStatusBean;
import com.veltetor.minepage.bean.RedPacketBean;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.userguide.StarGuideManager;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.utils.NightModeHelper;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.TabController;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.lang.ref.WeakReference;

public class MinePageBridgeImpl extends CommonBridgeHandlerImpl implements MinePageJsHandler {

    /**
     * A weak reference, so this handler does not keep the bridge, and through it the view, alive;
     * each method checks get() for null.
     */
    protected WeakReference<MinePageBridge> viewRef;

    public MinePageBridgeImpl(MinePageBridge bridge) {
        super(bridge);
        viewRef = new WeakReference<MinePageBridge>(bridge);
    }

    /**
     * 点击菜单栏中的工具
     */
    @Override
    public void onToolClick(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        MinePageBridge view = viewRef == null ? null : viewRef.get();
        // Empty data or a collected bridge yields code -100, a log line and a stats event, with no
        // forwarding.
        if (TextUtils.isEmpty(data) || view == null) {
            bean.code = -100;
            LogUtils.log("MinePageBridgeImpl", "jsxOnToolClick: params == null");
            StatsReporter.reportEvent("js_params_null", "jsxOnToolClick");
        } else {
            try {
                JsToolClickParamModel clickDataBean = JSON.parseObject(data, JsToolClickParamModel.class);
                // A parsed bean without toolType is not forwarded but still reports 200; only a
                // parse exception gives 400.
                if(clickDataBean != null && !TextUtils.isEmpty(clickDataBean.toolType)){
                    view.dispatchToolClick(clickDataBean);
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
     * 获取工具状态（夜间模式，无图模式等）
     */
    @Override
    public void getMenuToolsStatus(String data, CallBackFunction function) {
        MenuToolsStatusBean bean = new MenuToolsStatusBean();
        try {
            MenuToolsStatusBean.MenuToolsStatusDataBean dataBean = new MenuToolsStatusBean.MenuToolsStatusDataBean();
            //夜间模式
            dataBean.isNight = NightModeHelper.isReaderNightMode();
            //无图模式
            dataBean.isSmartNoPic = WebConfig.isSmartNoPic();
            //无痕模式
            dataBean.isNonTraceMode = WebConfig.getInstance().isNonTraceMode();
            //标签页个数
            TabController controller = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_webview_controller", TabController.class);
            // When no tab controller is registered, the tab count is reported as 0 instead of the
            // whole status failing.
            dataBean.getTabNum = controller == null ? 0 : controller.getTabCount();
            //小窗口提示是否需要
            dataBean.isWindowHint = !WebConfig.getInstance().hasShownWindowHint();
            //设置的提示是否需要
            dataBean.isSettingHint = WebConfig.getInstance().needSettingHint();

            bean.data = dataBean;
            bean.code = 200;
        } catch (Exception e) {
            bean.code = 400;
        }

        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }

        //啥时候都刷新一把
        MinePageBridge view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.notifyMenuStatusChanged();
        }
    }

    @Override
    public void canShowRedPacket(String data, CallBackFunction function) {
        RedPacketBean bean = new RedPacketBean();
        try {
            RedPacketBean.RedPacketDataBean dataBean = new RedPacketBean.RedPacketDataBean();
            dataBean.canShow = StarGuideManager.getInstance().shouldShowRedPacket();
            StarSwitchBean.DataBean.FloatWindowSwitchBean switchBean = StarSwitchUtils.getFloatWindowSwitch();
            // Success needs a non-empty float window image URL; without one, code 400 is returned
            // and canShow is not sent even though it was computed.
            if (switchBean != null && !TextUtils.isEmpty(switchBean.imgUrl)) {
                dataBean.imgUrl = switchBean.imgUrl;

                bean.data = dataBean;
                bean.code = 200;
            } else {
                bean.code = 400;
            }

        } catch (Exception e) {
            bean.code = 400;
            // The stats event reuses the "js_params_null" name for any exception here.
            StatsReporter.reportEvent("js_params_null", "jsxCanShowRedPacket");
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

    @Override
    public void loginInRedPacket(String data, CallBackFunction function) {
        BaseBridgeBean bean = new BaseBridgeBean();
        // The code is set to 200 before any check, so the page gets success even when the bridge
        // is gone or the user is not logged in.
        bean.code = 200;
        MinePageBridge view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.requestLogin();
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(bean));
        }
    }

}
