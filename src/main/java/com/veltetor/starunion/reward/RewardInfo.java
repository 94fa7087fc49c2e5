/*
 * Tracks one reading session on a page toward a task that needs both reading time and a number of
 * clicks, and submits it to the server once both thresholds are met. The state field moves from 0
 * (idle) to 1 (counting) through start, to 2 when submitReward sends the request, to 3 when the
 * RewardCallback finishes, and to 4 through stop; only reset returns it to 0. A weak handler
 * drives a once-per-second MSG_CLOCK tick that counts seconds, while recordTouch counts clicks,
 * and whichever threshold is met last triggers the submission. Task rules and eligibility come
 * from StarTaskCenterManager, which the callback also updates with the reward.
 */
package com.veltetor.starunion.reward;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.network.http.callback.JsonCallback;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.IntParser;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.reward.model.KeywordRewardModel;
import com.veltetor.starunion.reward.model.SearchRewardModel;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.account.manager.AccountManager;
import com.lzy.okgo.model.Response;
import com.mobile2345.goldcoin.GoldCoinToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardInfo implements HandlerHelper.MessageCallback {
    private static final int MSG_CLOCK = 0;
    private int state;  // 0:未开始，1:正在计，2:正在提交，3:提交结束，4：已经终止

    private Activity activity;
    private PageView webController;

    /**
     * Filled only through putParam, which never overwrites a key that is already present.
     */
    protected HashMap<String, String> params;
    private HandlerHelper.WeakHandler handler;

    // 都是动态变化的数据哦
    private String currentPage;
    /**
     * Counted in ticks, one per MSG_CLOCK message, rather than from wall-clock time; it stops
     * growing once the time threshold is met.
     */
    private long readSeconds;
    private int rewardType;
    private long startTime;
    /**
     * reset sets this to 2, and markReadMode changes it to 1 while counting; it is sent in the
     * body model.
     */
    private int readMode;
    private int taskId;
    private boolean timeReached;
    private long touchCount;
    /**
     * Each entry is an "x*y" relative position; touchCount can exceed the list size when a
     * position cannot be computed.
     */
    private List<String> touchPoints = new ArrayList<>();

    public RewardInfo(Activity activity, PageView controller, int taskId) {
        this.state = 0;
        this.params = new HashMap<>();
        this.activity = activity;
        this.webController = controller;
        this.taskId = taskId;
        this.handler = new HandlerHelper.WeakHandler(this);
    }


    public HashMap<String, String> getParams() {
        return this.params;
    }


    /**
     * The first value wins: for an existing key the new value is dropped.
     */
    public void putParam(String key, String value) {
        if (this.params != null) {
            if (this.params.containsKey(key)) {
                return;
            }
            this.params.put(key, value);
        }
    }

    /**
     * The value argument is ignored; the key is removed whatever it maps to.
     */
    public void removeParam(String key, String value) {
        if (this.params != null && this.params.containsKey(key)) {
            this.params.remove(key);
        }
    }

    /**
     * Eligibility is checked against the new task id, but reset then clears taskId to 0 until
     * start supplies it again; an ineligible task stops the session instead of resetting it.
     */
    public void refreshTask(int newRewardType, int newTaskId) {

        if (this.canAccumulateTime(this.toRewardType(newRewardType), newTaskId)) {
            this.reset();
            this.rewardType = this.toRewardType(newRewardType);
        } else {
            this.stop();
        }

    }

    // 如果当前不处于结束状态，则进入结束状态
    public void stop() {
        if (this.state != 4) {
            this.state = 4;
            if (this.handler != null) {
                this.handler.removeMessages(MSG_CLOCK);
            }
        }
    }

    /**
     * Returns the session to idle state 0 so start can run again. Pending ticks are cancelled
     * first so that a tick queued earlier cannot add seconds to the next session.
     */
    public void reset() {
        if (this.handler != null) {
            this.handler.removeMessages(MSG_CLOCK);
        }
        this.currentPage = null;
        this.readSeconds = 0L;
        this.rewardType = 0;
        this.startTime = 0;
        this.readMode = 2;
        this.taskId = 0;
        this.timeReached = false;
        this.state = 0;
        this.touchCount = 0;
        if (this.touchPoints != null) {
            this.touchPoints.clear();
        }
    }

    // 开始计时
    public void start(String taskCenterParamKey, String page, int taskId) {
        if (this.state != 0) {
            // 已经结束了就不应该开始，需要reset
            this.stop();
            return;
        }
        this.state = 1;
        this.currentPage = page;
        this.taskId = taskId;
        // Epoch seconds; the integer division drops the milliseconds.
        this.startTime = System.currentTimeMillis() / 1000;
        // Clears any stored value for the key; the page argument plays no part in the removal.
        this.removeParam(taskCenterParamKey, page);
        if (this.handler != null) {
            // The first tick runs immediately, so readSeconds becomes 1 at once and then grows by
            // one each second.
            this.handler.sendEmptyMessage(MSG_CLOCK);
        }
    }

    // 记录点击
    public void recordTouch(View v, float rawX, float rawY) {
        if (this.state != 1) {
            return;
        }
        // Every touch is counted, even when no position can be recorded for it.
        this.touchCount++;
        float[] relativeXY = StatsReporter.getRelativePosition(v, rawX, rawY);
        if (relativeXY != null && relativeXY.length == 2) {
            this.touchPoints.add(relativeXY[0] + "*" + relativeXY[1]);
        }

        // Submission needs both thresholds; if time is not up yet, onTimerTick submits later once
        // it is.
        if (this.isClickReached(this.touchCount, this.taskId)) {
            if (this.timeReached) {
                this.submitReward();
            }

        }
    }

    @Override
    public void handlerMessage(Message msg) {
        if (msg.what == MSG_CLOCK) {
            this.onTimerTick();
        }
    }

    // 标记加载方式
    public void markReadMode() {
        if (this.state != 1) {
            return;
        }
        this.readMode = 1;
    }

    /**
     * Example: with a remainTime of 30, isTimeUp passes only when readSeconds reaches 31 (strictly
     * greater), about 30 seconds after start. That tick schedules no further tick, so counting
     * ends and readSeconds stays at 31.
     */
    private void onTimerTick() {
        if (this.state != 1) {
            return;
        }
        this.readSeconds++;
        if (!this.timeReached && this.isTimeUp(this.readSeconds, this.taskId)) {
            this.timeReached = true;
            // If clicks are still short, the submission moves to recordTouch, on the touch that
            // reaches clickNum.
            if (this.isClickReached(this.touchCount, this.taskId)) {
                this.submitReward();
            }
        } else if (this.handler != null) {
            this.handler.sendEmptyMessageDelayed(MSG_CLOCK, 1000L);
        }
    }

    /**
     * Eligibility is checked again at submit time, so a task that was finished, frozen or switched
     * off during reading is not submitted, and the session stays in state 1.
     */
    private void submitReward() {
        if (this.state != 1 ||
                !this.timeReached ||
                !this.isValidRewardTarget(this.currentPage, this.rewardType, this.taskId)) {
            return;
        }
        // Moving to state 2 before sending stops later touches from submitting a second time.
        this.state = 2;
        if (this.handler != null) {
            this.handler.removeMessages(MSG_CLOCK);
        }

        KeywordRewardModel searchRequestBean = new KeywordRewardModel(this.currentPage,
                this.readSeconds, this.rewardType, this.touchPoints);
        SearchRewardModel bodyRequestBean = new SearchRewardModel(this.startTime,
                this.currentPage, this.readMode);

        // On the unnamed or OEM flavors nothing is sent, so no callback runs and the state stays
        // at 2.
        if (!BrowserFlavor.isUnnamedFlavor() && !BrowserFlavor.isOemBrowser()) {
            TaskSubmitter.submitTaskType13(searchRequestBean, new RewardCallback(taskId, this, bodyRequestBean));
        }
    }

    /**
     * from is a bitmask of the allowed reward types: from 3 with type 1 passes (3 & 1 == 1), from
     * 2 fails, and a type of 0 or a from of -1 always fails.
     */
    private boolean matchesRule(int rewardType, int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager.getInstance().getRuleInfo(taskId);
        return ruleInfo != null && ruleInfo.from != -1 && rewardType != 0 && ((ruleInfo.from & rewardType) == rewardType);

    }

    private boolean isTimeUp(long readSeconds, int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager.getInstance().getRuleInfo(taskId);
        return ruleInfo != null && readSeconds > ruleInfo.remainTime;

    }

    private boolean isClickReached(long touchCount, int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager.getInstance().getRuleInfo(taskId);
        // The click threshold is inclusive, so a clickNum of 0 is met before any touch.
        return ruleInfo != null && touchCount >= ruleInfo.clickNum;
    }

    private boolean isTaskFinished(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo = StarTaskCenterManager.getInstance().getTaskById(taskId);
        return taskInfo != null && taskInfo.isFinished == 1;
    }

    /**
     * Every condition must hold: a page controller reporting incognito, the ad master switch on, a
     * logged-in account, a task that exists and is unfinished, a task center that is not frozen,
     * and a rule that accepts the reward type.
     */
    private boolean canAccumulateTime(int rewardType, int taskId) {
        return this.webController != null &&
                this.webController.isIncognito() &&
                RewardHelper.isAdSwitchOn() &&
                RewardHelper.isMemberAccount() &&
                RewardHelper.hasTask(taskId) &&
                !RewardHelper.isTaskCenterReady() &&
                !isTaskFinished(taskId) &&
                this.matchesRule(rewardType, taskId);
    }

    private boolean isValidRewardTarget(String page, int rewardType, int taskId) {
        return this.canAccumulateTime(rewardType, taskId) && !TextUtils.isEmpty(page);
    }

    /**
     * Holds its owner weakly so a pending request does not keep the session and its activity
     * alive. If the owner is gone, the toast and the state update are skipped, but stats and task
     * center updates still happen.
     */
    public static class RewardCallback extends JsonCallback<StarTaskBean> {

        private int taskId;
        private JsonConvertible rewardRecord;
        private WeakReference<RewardInfo> ownerRef;

        public RewardCallback(int taskId, RewardInfo owner, JsonConvertible rewardRecord) {
            this.taskId = taskId;
            this.ownerRef = new WeakReference<>(owner);
            this.rewardRecord = rewardRecord;
        }

        @Override
        public void onSuccess(Response<StarTaskBean> response) {
            super.onSuccess(response);

            if (response == null) {
                return;
            }

            StarTaskBean body = response.body();
            if (body == null) {
                return;
            }

            // A freeze value of 2 marks the task center frozen and ends handling, so no stats or
            // reward are applied and later sessions fail canAccumulateTime.
            if (body.data != null && body.data.freeze == 2) {
                StarTaskCenterManager.getInstance().setFrozen(true);
                return;
            }

            // Any sub code other than 10000 is logged with the task id, code, passport id and
            // time, before the specific cases below.
            if (body.subCode != 10000) {
                String log = String.format("taskId[%s]_code[%s]_passId[%s]_t[%s]", taskId, body.subCode, AccountManager.getInstance().getPassid(), System.currentTimeMillis());
                StatsReporter.report(log);
            }


            if (body.data != null) {
                // Both counts are normalized before use; the toast chooses its multiplier form
                // based on moreTimes.
                body.data.moreTimes = IntParser.normalize(body.data.moreTimes);
                body.data.maxMoreTimes = IntParser.normalize(body.data.maxMoreTimes);
            }

            if (body.subCode == 10000) {
                // On success, the body model built in submitReward is reported.
                TaskRecordEncoder.reportStats(this.rewardRecord);
                RewardInfo owner = null;
                if (this.ownerRef != null) {
                    owner = this.ownerRef.get();
                }

                if (owner != null && owner != null && body.data != null && body.data.goldCoin > 0) {
                    //显示金币toast
                    owner.showGoldCoinToast(body.data);

                }
                // The task center receives the reward data even when no toast is shown.
                StarTaskCenterManager.getInstance().applyReward(body.data);

                if (body.data != null) {
                    StarBubbleManager.getInstance().onGoldChanged(body.data.remainGold);


                    if (body.data.isFinished == 1) {
                        String log = "task_finish";
                        StatsReporter.report(log);
                    }
                }
            } else if (body.subCode == 10004) {
                String log = "timecheckfail";
                StatsReporter.report(log);
            } else if (body.subCode == 10011) {
                String log = "task_cheat";
                StatsReporter.report(log);
            }

        }

        @Override
        public void onError(Response<StarTaskBean> response) {
            super.onError(response);
        }

        @Override
        public void onFinish() {
            // Sets state 3 once the request completes, which leaves the session ended until reset.
            super.onFinish();
            if (this.ownerRef == null) {
                return;
            }

            RewardInfo owner = this.ownerRef.get();
            if (owner != null) {
                owner.state = 3;
            }
        }
    }

    /**
     * Skips the toast once the activity is no longer alive; an empty moreTimes gives the plain
     * coin toast, otherwise the multiplier form is shown.
     */
    private void showGoldCoinToast(StarTaskBean.RewardBean rewardBean) {
        if (!ActivityUtils.isActivityAlive(activity)) return;
        if (rewardBean != null && rewardBean.goldCoin > 0) {
            if (TextUtils.isEmpty(rewardBean.moreTimes)) {
                GoldCoinToast.show(this.activity, rewardBean.goldCoin);
            } else {
                GoldCoinToast.showWithMultiple(this.activity, rewardBean.goldCoin, rewardBean.moreTimes);
            }
        }
    }

    /**
     * Only action 22 maps to reward type 1. Every other action maps to 0, which matchesRule
     * rejects, so such tasks stop counting.
     */
    private int toRewardType(int action) {
        if (action == 22) {
            return 1;
        }
        return 0;
    }
}
