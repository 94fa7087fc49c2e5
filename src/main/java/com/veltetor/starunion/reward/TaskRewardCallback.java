/*
 * Handles the server reply to a task reward submission and turns it into a call on a
 * TaskRewardReporter.ResultListener. onSuccess screens out empty replies and frozen accounts, then
 * dispatchResult branches on subCode. The success code records the task and updates the bubble,
 * task center and ad reward config; other codes may freeze the task center or report a stats event
 * before notifying. Errors and the end of the request are passed on unchanged, and every listener
 * call is null-guarded, so the listener is optional.
 */
package com.veltetor.starunion.reward;

import com.network.http.callback.JsonCallback;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.IntParser;
import com.veltetor.starunion.integralgold.RewardGoldSdkAdController;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.lzy.okgo.model.Response;

/**
 * 任务上报网络请求
 **/
public class TaskRewardCallback extends JsonCallback<StarTaskBean> {

    private TaskRewardReporter.ResultListener listener;
    private int taskId;
    private JsonConvertible rewardRecord;

    public TaskRewardCallback(int taskId, TaskRewardReporter.ResultListener linstener, JsonConvertible rewardRecord) {
        this.taskId = taskId;
        this.listener = linstener;
        this.rewardRecord = rewardRecord;
    }

    @Override
    public void onSuccess(Response<StarTaskBean> response) {
        super.onSuccess(response);
        // A missing response and a missing body both end in onEmptyResult, and nothing else is
        // updated.
        if (response == null) {
            if (listener != null) {
                listener.onEmptyResult();
            }
            return;
        }
        StarTaskBean bean = response.body();
        if (bean == null) {
            if (listener != null) {
                listener.onEmptyResult();
            }
            return;
        }
        // The failure event is logged before the freeze check, so frozen replies with a
        // non-success code are also recorded.
        if (bean.subCode != 10000) {
            StatsReporter.onEvent(new String[]{String.format("taskId[%s]_code[%s]_passId[%s]_t[%s]",
                    taskId, bean.subCode, AccountManager.getInstance().getPassid(), System.currentTimeMillis())});
        }
        // A freeze in the data takes priority over subCode; dispatchResult is not reached.
        if (bean.data != null && bean.data.freeze == 2) {
            StarTaskCenterManager.getInstance().setFrozen(true);
            if (listener != null) {
                listener.onFrozen(bean);
            }
            return;
        }

        dispatchResult(bean);
    }

    /**
     * Each subCode reaches exactly one listener method; any code not listed falls to
     * onOtherFailure.
     */
    private void dispatchResult(StarTaskBean bean) {
        switch (bean.subCode) {
            case 10000:
                //add record
                TaskRecordEncoder.reportStats(rewardRecord);
                // The bubble gets the remaining gold, and the multiplier strings are normalized
                // before the listener sees the bean.
                if (bean.data != null) {
                    StarBubbleManager.getInstance().onGoldChanged(bean.data.remainGold);
                    bean.data.moreTimes = IntParser.normalize(bean.data.moreTimes);
                    bean.data.maxMoreTimes = IntParser.normalize(bean.data.maxMoreTimes);
                }

                // applyReward and the ad config receive bean.data even when it is null.
                StarTaskCenterManager.getInstance().applyReward(bean.data);
                RewardGoldSdkAdController.applyRewardConfig(bean.data);
                if (listener != null) {
                    listener.onSuccess(bean);
                }
                break;
            // This code freezes the task center just as a freeze value in the data does, and
            // reports it through the same onFrozen call.
            case 10016:
                StarTaskCenterManager.getInstance().setFrozen(true);
                if (listener != null) {
                    listener.onFrozen(bean);
                }
                break;
            case 10007:
                if (listener != null) {
                    listener.onSubCode10007(bean);
                }
                break;
            case 10010:
                if (listener != null) {
                    listener.onSubCode10010(bean);
                }
                break;
            case 10011:
                StatsReporter.onEvent(new String[]{"task_cheat"});
                if (listener != null) {
                    listener.onCheat(bean);
                }
                break;
            case 10004:
                StatsReporter.onEvent(new String[]{"timecheckfail"});
                if (listener != null) {
                    listener.onTimeCheckFail(bean);
                }
                break;
            case 10019:
                if (listener != null) {
                    listener.onSubCode10019(bean);
                }
                break;
            default:
                if (listener != null) {
                    listener.onOtherFailure(bean);
                }

        }
    }

    @Override
    public void onError(Response<StarTaskBean> response) {
        super.onError(response);
        if (listener != null) {
            listener.onError(response);
        }
    }

    /**
     * Called after either success or error, so listeners can release request-scoped state here.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (listener != null) {
            listener.onFinish();
        }
    }
}
