package com.veltetor.starunion.taskcenterh5;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * <p>
 *     任务中心H5界面 JS 回调
 */
public interface TaskCenterJsCallback {

    /**
     * 获取反作弊数据
     *
     * @param params   {"taskId":""}
     * @param function 回调方法
     */
    void getAntiCheatingData(final String params, final CallBackFunction function);

    /**
     * 点击领取任务
     *
     * @param params   {"taskId":"", "jumpUrl":""}
     * @param function 回调方法
     */
    void onTaskClick(final String params, final CallBackFunction function);

    /**
     * 点击高额任务
     *
     * @param params   {"packageName":"", "taskType":1, "taskUniqueTag":""}
     * @param function 回调方法
     */
    void onHighAmountTaskClick(final String params, final CallBackFunction function);

    /**
     * 获取高额任务信息
     *
     * @param params   ""
     * @param function 回调方法
     */
    void getHighAmountTaskInfo(final String params, final CallBackFunction function);

    /**
     * 是否可显示红包入口按钮
     *
     * @param params   ""
     * @param function 回调方法
     */
    void canShowTurntable(final String params, final CallBackFunction function);

    /**
     * 红包入口按钮手动关闭
     *
     * @param params   ""
     * @param function 回调方法
     */
    void turntableCloseHasClicked(final String params, final CallBackFunction function);

    /**
     * 签到离开（关闭）
     *
     * @param params   {"subCode":0, "subMsg": ""}
     * @param function 回调方法
     */
    void onCheckInFinished(final String params, final CallBackFunction function);

    /**
     * 获取公共字段（星联盟）
     *
     * @param params   {"taskId": ""}
     * @param function 回调方法
     */
    void getStarCommonData(final String params, final CallBackFunction function);

    /**
     * 任务数据更新
     *
     * @param params   {"switchData": ""}
     * @param function 回调方法
     */
    void onTaskDataUpdated(final String params, final CallBackFunction function);

}
