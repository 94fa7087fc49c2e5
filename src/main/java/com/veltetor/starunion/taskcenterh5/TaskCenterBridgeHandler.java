/*
 * Routes JavaScript bridge calls from the task center H5 page to a TaskCenterJsCallback by method
 * name. The one impl object serves both as the base handler's implementation and as this callback,
 * so the jsx_ methods land in TaskCenterBridgeHandlerImpl. Any name not matched here returns
 * false.
 */
package com.veltetor.starunion.taskcenterh5;

import android.text.TextUtils;

import com.veltetor.base.utils.LogUtils;
import com.veltetor.jsbridge.CommonBridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * <p>
 * H5界面与Native交互处理类
 */


public class TaskCenterBridgeHandler extends CommonBridgeHandler {
    private static final String TAG = "TaskCenterBridgeHandler";
    /**
     * Same object as the one given to super, kept under its callback interface type so the task
     * center methods can be called on it.
     */
    private TaskCenterJsCallback callback;

    public TaskCenterBridgeHandler(TaskCenterBridgeHandlerImpl impl) {
        super(impl);
        this.callback = impl;
    }

    /**
     * Compares names with TextUtils.equals, so a null method matches none of the branches and
     * yields false; params and the reply function go to the callback unchanged.
     */
    @Override
    public boolean handleUnknownMethod(String method, String params, CallBackFunction function) {
        boolean result = true;
        LogUtils.log(TAG, "Js method is " + method + ", params is " + params);
        if (TextUtils.equals(method, "jsx_getAntiCheatingData")) {
            callback.getAntiCheatingData(params, function);
        } else if (TextUtils.equals(method, "jsx_onTaskClick")) {
            callback.onTaskClick(params, function);
        } else if (TextUtils.equals(method, "jsx_onHighAmountTaskClick")) {
            callback.onHighAmountTaskClick(params, function);
        } else if (TextUtils.equals(method, "jsx_getHighAmountTaskInfo")) {
            callback.getHighAmountTaskInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_canShowTurntable")) {
            callback.canShowTurntable(params, function);
        } else if (TextUtils.equals(method, "jsx_turntableCloseHasClicked")) {
            callback.turntableCloseHasClicked(params, function);
        } else if (TextUtils.equals(method, "jsx_onCheckInFinished")) {
            callback.onCheckInFinished(params, function);
        } else if (TextUtils.equals(method, "jsx_getStarCommonData")) {
            callback.getStarCommonData(params, function);
        } else if (TextUtils.equals(method, "jsx_onTaskDataUpdated")) {
            callback.onTaskDataUpdated(params, function);
        } else {
            result = false;
        }

        return result;
    }
}
