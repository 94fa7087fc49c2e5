/*
 * Carries out the task center H5 page's bridge calls. Each method parses the JSON params with
 * fastjson, acts through the view bridge or shared task code, and replies once through the
 * CallBackFunction with a JSON bean whose code is 200 on success and 400 when an exception is
 * thrown. When params are empty, or the weakly held view bridge has been collected, the work is
 * skipped and the bean goes back with its default code. The two turntable methods share one
 * process-wide flag, so a close on any page hides the turntable for every later check.
 */
package com.veltetor.starunion.taskcenterh5;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.jsbridge.CommonBridgeHandlerImpl;
import com.veltetor.jsbridge.bean.BaseBridgeBean;
import com.veltetor.starunion.reward.TaskRecordEncoder;
import com.veltetor.starunion.reward.model.CheckInRewardModel;
import com.veltetor.starunion.taskcenter.TaskCenterLoader;
import com.veltetor.starunion.taskcenterh5.bean.CanShowTurntableBean;
import com.veltetor.starunion.taskcenterh5.bean.GetAntiCheatingDataBean;
import com.veltetor.starunion.taskcenterh5.bean.GetStarCommonDataBean;
import com.veltetor.starunion.utils.ParamBuilder;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * H5界面Native交互处理实现类。
 */


public class TaskCenterBridgeHandlerImpl extends CommonBridgeHandlerImpl implements TaskCenterJsCallback {
    /**
     * Static, so it is shared by every instance; once turntableCloseHasClicked sets it, nothing in
     * this class sets it back to false.
     */
    private static AtomicBoolean turntableClosed = new AtomicBoolean(false);
    /**
     * Held weakly so this handler does not keep the page alive; each user reads it into a local
     * once and checks for null before use.
     */
    protected WeakReference<TaskCenterViewBridge> viewRef;

    public TaskCenterBridgeHandlerImpl(TaskCenterViewBridge viewBridge) {
        super(viewBridge);
        viewRef = new WeakReference<>(viewBridge);
    }

    @Override
    public void getAntiCheatingData(String params, CallBackFunction function) {
        GetAntiCheatingDataBean data = new GetAntiCheatingDataBean();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    // getIntValue gives 0 when taskId is absent, so a missing id still produces a
                    // DataBean but never the anti-cheating block.
                    int taskId = rootObj.getIntValue("taskId");
                    GetAntiCheatingDataBean.DataBean dataBean = new GetAntiCheatingDataBean.DataBean();
                    data.data = dataBean;
                    dataBean.taskId = taskId;
                    // Both conditions must hold, and the schedule check runs first; for example
                    // {"taskId":1} with a valid schedule status yields an antiCheating entry
                    // stamped with the current time in milliseconds.
                    if (TaskRecordEncoder.isScheduleStatusValid(taskId) && taskId == 1) {
                        CheckInRewardModel antiCheating = new CheckInRewardModel();
                        antiCheating.button = "";
                        antiCheating.triggerTime = System.currentTimeMillis();
                        antiCheating.clickPos = "";
                        dataBean.antiCheating = antiCheating;
                    }
                }
                // Set even when parsing yields a null object, in which case the reply has code 200
                // and no data.
                data.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }
        // Replies on every path, including empty params, where data is still null and the code
        // untouched.
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void onTaskClick(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        TaskCenterViewBridge viewBridge = viewRef == null ? null : viewRef.get();
        // Both checks must pass; otherwise claimReward is not called and the reply carries the
        // default code.
        if (!TextUtils.isEmpty(params) && viewBridge != null) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    // A missing jumpUrl comes back as null and is passed along to claimReward as
                    // is.
                    int taskId = rootObj.getIntValue("taskId");
                    String jumpUrl = rootObj.getString("jumpUrl");
                    viewBridge.claimReward(taskId, jumpUrl);
                }
                data.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void onHighAmountTaskClick(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        TaskCenterViewBridge viewBridge = viewRef == null ? null : viewRef.get();
        if (!TextUtils.isEmpty(params) && viewBridge != null) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    String taskUniqueTag = rootObj.getString("taskUniqueTag");
                    String packageName = rootObj.getString("packageName");
                    // taskUniqueTag decides the lookup in startTask: when present it alone is
                    // matched, otherwise packageName and taskType are used together.
                    int taskType = rootObj.getIntValue("taskType");
                    viewBridge.startTask(taskUniqueTag, packageName, taskType);
                }
                data.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }

        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void getHighAmountTaskInfo(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        TaskCenterViewBridge viewBridge = viewRef == null ? null : viewRef.get();
        // params are ignored here; the reply only reports whether loadTasks ran without throwing,
        // not whether any tasks came back.
        if (viewBridge != null) {
            try {
                viewBridge.loadTasks();
                data.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void canShowTurntable(String params, CallBackFunction function) {
        CanShowTurntableBean data = new CanShowTurntableBean();
        try {
            CanShowTurntableBean.DataBean dataBean = new CanShowTurntableBean.DataBean();
            data.data = dataBean;
            // 1 means the turntable may be shown, 0 that it has been closed in this process.
            dataBean.canShow = turntableClosed.get() ? 0 : 1;
            data.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            data.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void turntableCloseHasClicked(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        try {
            // Repeated clicks leave the flag true and still reply 200.
            turntableClosed.set(true);
            data.code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            data.code = 400;
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void onCheckInFinished(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        TaskCenterViewBridge viewBridge = viewRef == null ? null : viewRef.get();
        if (!TextUtils.isEmpty(params) && viewBridge != null) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    // A missing subCode reads as 0, which matches no case in handleTaskEvent and
                    // so does nothing there.
                    int subCode = rootObj.getIntValue("subCode");
                    String subMsg = rootObj.getString("subMsg");
                    viewBridge.handleTaskEvent(subCode, subMsg);
                }
                data.code = 200;
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void getStarCommonData(String params, CallBackFunction function) {
        final GetStarCommonDataBean data = new GetStarCommonDataBean();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    int taskId = rootObj.getIntValue("taskId");
                    boolean useAsync = rootObj.getBooleanValue("");
                    GetStarCommonDataBean.DataBean dataBean = new GetStarCommonDataBean.DataBean();
                    data.data = dataBean;
                    // Set before encryption so the asynchronous reply, sent later from the
                    // listener, already carries 200.
                    data.code = 200;
                    if (useAsync) {
                        ParamBuilder.buildEncryptedParams(taskId, null, new ParamBuilder.OnParamsReadyListener() {
                            @Override
                            public void onParamsReady(String result) {
                                data.data.encryptText = result;
                                if (function != null) {
                                    function.onCallBack(JSON.toJSONString(data));
                                }
                            }
                        });
                        // Returns so the shared reply at the end is not sent; in this branch the
                        // only reply is the one from onParamsReady.
                        return;
                    } else {
                        // If this synchronous call throws, the catch turns the code to 400 while
                        // the empty DataBean stays attached.
                        dataBean.encryptText = ParamBuilder.buildEncryptedParams(taskId, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                data.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }

    @Override
    public void onTaskDataUpdated(String params, CallBackFunction function) {
        BaseBridgeBean data = new BaseBridgeBean();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject rootObj = JSON.parseObject(params);
                if (rootObj != null) {
                    String switchData = rootObj.getString("switchData");
                    // A non-empty switchData is handed to TaskCenterLoader and replies 200; {} or
                    // an empty value replies -100, logs the reason and reports it as a js_value_e
                    // event.
                    if (!TextUtils.isEmpty(switchData)) {
                        // 使用原生任务列表更新逻辑
                        TaskCenterLoader.parseTaskList(switchData);
                        data.code = 200;
                    } else {
                        data.code = -100;
                        final String failedReason = "unsupport 'switchData' on 'jsxOnTaskDataUpdated'";
                        LogUtils.log("TaskCenterBridgeHandlerImpl", failedReason);
                        StatsReporter.reportEvent("js_value_e", failedReason);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse failures and exceptions from parseTaskList both end here with 400.
                data.code = 400;
            }
        }
        if (function != null) {
            function.onCallBack(JSON.toJSONString(data));
        }
    }
}
