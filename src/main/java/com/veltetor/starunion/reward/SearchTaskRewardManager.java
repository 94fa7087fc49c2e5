/*
 * Times a search made in an incognito page and, once the task's required duration has passed,
 * submits a search-task reward and shows the coins earned. Callers run checkAndStart, then
 * setEnabled(true), then begin. begin posts a message to a weak handler, whose callback runs
 * onTick about once a second, and the tick that meets the rule from StarTaskCenterManager calls
 * tryGrantReward. The state field gates every step: reset sets 0, begin sets 1, submission sets 2,
 * the request's onFinish sets 3 and stop sets 4. SearchRewardCallback handles the server reply and
 * updates the task center, bubble and toast through a weak reference back to the manager.
 */
package com.veltetor.starunion.reward;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.blog.www.guideview.O00000o0;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.search.searchengine.SearchEngineMatcher;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.reward.model.KeywordRewardModel;
import com.veltetor.starunion.reward.model.SearchRewardModel;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.tab.PageView;
import com.network.http.callback.JsonCallback;
import com.mobile2345.goldcoin.GoldCoinToast;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;

public class SearchTaskRewardManager implements HandlerHelper.MessageCallback {

    private static final int WHAT_COUNT = 0;
    /**
     * Preference keys; FIRST_SEARCH_TASK and FIRST_FROM_GUIDE_SEARCH_TASK default to true until
     * cleared, while KEY_SHOW_STAR_SEARCH_GUIDE defaults to false.
     */
    private static final String FIRST_FROM_GUIDE_SEARCH_TASK = "key_first_from_guide_search_task";
    private static final String FIRST_SEARCH_TASK = "key_first_search_task_2";
    private static final String KEY_SHOW_STAR_SEARCH_GUIDE = "key_show_star_search_guide";

    public Activity activity;

    private HandlerHelper.WeakHandler handler;
    /**
     * Progress flag read by begin, onTick, tryGrantReward and stop; ticks are counted and a reward
     * is submitted only while it is 1.
     */
    private int state = 0;

    private long startTime;//搜索任务开始时间（秒）
    private int taskType;
    private boolean timeReached;
    /**
     * Counts ticks since begin. The first tick runs at once, so the value is 1 right after begin
     * and about n+1 after n seconds.
     */
    private long elapsedSeconds;
    /**
     * Set to 2 by reset and to 1 by markActive while counting; it is sent with the submission in
     * SearchRewardModel.
     */
    private int rewardMode;
    private int taskId;
    private String sourceTag;
    /**
     * Read from preferences once in the constructor and only cleared by clearFirstSearchTask;
     * while true, the duration rule is bypassed.
     */
    private boolean firstSearchTask = false;

    /**
     * reset clears this flag, so setEnabled(true) must come after checkAndStart or begin returns
     * at once.
     */
    private boolean enabled;

    private PageView webHost;
    private O00000o0 guideView;

    public SearchTaskRewardManager(Activity activity, PageView webHost) {
        this.activity = activity;
        handler = new HandlerHelper.WeakHandler(this);
        this.webHost = webHost;
        firstSearchTask = isFirstSearchTask();
    }

    /**
     * Re-arms the timer only while the task is currently eligible and otherwise stops any running
     * count. taskType is assigned after reset because reset zeroes it.
     */
    public void checkAndStart(int taskType, int taskId) {
        if (canShowGuide(toRewardCode(taskType), taskId)) {
            reset();
            this.taskType = toRewardCode(taskType);
        } else {
            stop();
        }
    }

    /**
     * 只暂停，不销毁
     */
    public void stop() {
        if (guideView != null) {
            guideView.O000000o();
            guideView = null;
        }
        // Repeated stop calls skip the handler work; a tick already queued would do nothing
        // anyway, because onTick needs state 1.
        if (state != 4) {
            state = 4;
            if (handler != null) {
                handler.removeMessages(WHAT_COUNT);
            }
        }
    }

    public void reset() {
        if (handler != null) {
            handler.removeMessages(WHAT_COUNT);
        }
        sourceTag = null;
        elapsedSeconds = 0;
        taskType = 0;
        startTime = 0;
        rewardMode = 2;
        taskId = 0;
        timeReached = false;
        state = 0;
        enabled = false;
    }

    /**
     * Counting starts at most once per reset: a second call, or a call after stop or submission,
     * returns because state is no longer 0. A keyword whose matched engine is excluded never
     * starts it.
     */
    public void begin(String keyword, String searchUrl, int taskId) {
        if (!enabled) {
            return;
        }
        if (SearchEngineMatcher.isExcluded(SearchEngineMatcher.matchEngine(keyword), keyword)) {
            return;
        }
        if (state != 0) {
            return;
        }
        state = 1;
        sourceTag = searchUrl;
        this.taskId = taskId;
        startTime = System.currentTimeMillis() / 1000;
        if (handler != null) {
            // The first tick is sent with no delay, which is why elapsedSeconds runs one ahead of
            // wall-clock seconds.
            handler.sendEmptyMessage(WHAT_COUNT);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        if (msg.what == WHAT_COUNT) {
            onTick();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void markActive() {
        if (state != 1) {
            return;
        }
        // Only takes effect while counting, so activity before begin or after submission leaves
        // the mode unchanged.
        rewardMode = 1;
    }

    private void onTick() {
        if (state != 1) {
            return;
        }
        ++elapsedSeconds;
        // Once the rule is met, the tick is not rescheduled, so counting ends here whether or not
        // a submission follows.
        if (!timeReached && isTimeReached(elapsedSeconds, taskId)) {
            timeReached = true;
            tryGrantReward();
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(WHAT_COUNT, 1000);
            }
        }
    }

    private void tryGrantReward() {
        if (state != 1) {
            return;
        }
        // Normally the duration must have been reached; the first search task may submit without
        // it.
        if (!firstSearchTask && !timeReached) {
            return;
        }
        if (canStart(sourceTag, taskType, taskId)) {
            if (firstSearchTask) {
                // On the first task, the reported duration is replaced with one more than the rule
                // requires, so the submission never reports less than the rule.
                syncRemainTime();
            }
            // Moving to 2 before submitting stops a second submission. The state still moves under
            // the flavors that send no request, and there it stays at 2 because onFinish never
            // runs.
            state = 2;
            if (handler != null) {
                handler.removeMessages(WHAT_COUNT);
            }
            KeywordRewardModel model = new KeywordRewardModel(sourceTag, elapsedSeconds, taskType, null);
            SearchRewardModel convertiable = new SearchRewardModel(startTime, sourceTag, rewardMode);
            if (!BrowserFlavor.isUnnamedFlavor() && !BrowserFlavor.isOemBrowser()) {
                TaskSubmitter.submitTaskType2(model, new SearchRewardCallback(this, convertiable, taskId, sourceTag));
            }
            StatsReporter.onEvent(new String[]{"搜索任务跳转的用户数"});
        }
    }

    private boolean isAdSwitchOn() {
        return StarSwitchUtils.isMasterSwitchOn();
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLogined();
    }

    private boolean isTaskCenterReady() {
        return StarTaskCenterManager.getInstance().isFrozen();
    }

    public boolean hasTask(int taskId) {
        return StarTaskCenterManager.getInstance().getTaskById(taskId) != null;
    }

    /**
     * With remainTime 10, this is false through elapsedSeconds 10 and true at 11. If the task has
     * no rule info, it never becomes true, even on the first task.
     */
    private boolean isTimeReached(long time, int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo info = StarTaskCenterManager.getInstance().getRuleInfo(taskId);
        return info != null && (firstSearchTask || time > info.remainTime);
    }

    private boolean isTaskFinished(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo info = StarTaskCenterManager.getInstance().getTaskById(taskId);
        return info != null && info.isFinished == 1;
    }

    /**
     * Requires an incognito page, the master switch, a logged-in account, a known and unfinished
     * task, and a task center that is not frozen; taskType plays no part.
     */
    private boolean canShowGuide(int taskType, int taskId) {
        // 只有无痕浏览时才显示搜索任务
        return webHost != null && webHost.isIncognito() &&
                isAdSwitchOn() &&
                isLoggedIn() &&
                hasTask(taskId) &&
                !isTaskCenterReady() &&
                !isTaskFinished(taskId);
    }

    private boolean canStart(String sourceTag, int taskType, int taskId) {
        return canShowGuide(taskType, taskId);
    }

    private boolean isFirstSearchTask() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), FIRST_SEARCH_TASK, true);
    }


    /**
     * Updates the cached field and the stored preference together, so later managers built with
     * the constructor also read false.
     */
    public void clearFirstSearchTask() {
        if (firstSearchTask) {
            firstSearchTask = false;
            PreferenceUtils.putBoolean(Browser.getApplication(), FIRST_SEARCH_TASK, false);
        }
    }

    public void clearGuideSearchFlag() {
        PreferenceUtils.putBoolean(Browser.getApplication(), FIRST_FROM_GUIDE_SEARCH_TASK, false);
    }

    /**
     * True only while the guide-search flag is still unset and the star search guide key has been
     * set to true; the callback clears the first flag after one use.
     */
    public boolean shouldShowGuide() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), FIRST_FROM_GUIDE_SEARCH_TASK, true)
                && PreferenceUtils.getBoolean(Browser.getApplication(), KEY_SHOW_STAR_SEARCH_GUIDE, false);
    }

    /**
     * With remainTime 30, elapsedSeconds becomes 31; without rule info, the counted value is kept.
     */
    private void syncRemainTime() {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo info = StarTaskCenterManager.getInstance().getRuleInfo(taskId);
        if (info != null) {
            elapsedSeconds = info.remainTime + 1;
        }
    }

    /**
     * Skipped for a finishing activity, missing data or zero coins; a non-empty moreTimes selects
     * the multiplied toast.
     */
    public void showGoldCoinToast(StarTaskBean.RewardBean data) {
        if (activity != null && !activity.isFinishing() && data != null
                && data.goldCoin > 0) {
            if (TextUtils.isEmpty(data.moreTimes)) {
                GoldCoinToast.showReward(activity, data.goldCoin);
            } else {
                GoldCoinToast.showRewardWithMultiple(activity, data.goldCoin, data.moreTimes);
            }
        }
    }

    /**
     * Looks up the web controller by its registry key and passes the coin count as its progress;
     * callers must pass non-null data.
     */
    public void notifyWebReward(StarTaskBean.RewardBean data) {
        BrowserView browserView = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        if (browserView != null) {
            browserView.setProgress(data.goldCoin);
        }
    }

    /**
     * Maps task types to single-bit codes, for example 3 gives 2 and 17 gives 8; any unlisted type
     * gives 0.
     */
    private int toRewardCode(int taskType) {
        if (taskType == 1) {
            return 1;
        } else if (taskType == 3) {
            return 2;
        } else if (taskType == 2) {
            return 4;
        } else if (taskType == 17) {
            return 8;
        } else if (taskType == 16) {
            return 32;
        } else if (taskType == 18) {
            return 16;
        }
        return 0;
    }


    /**
     * Static, with a weak reference, so a pending request does not keep the manager or its
     * activity alive.
     */
    public static class SearchRewardCallback extends JsonCallback<StarTaskBean> {
        private WeakReference<SearchTaskRewardManager> helperRef;
        private JsonConvertible rewardRecord;
        private int taskId;
        private String tag;

        public SearchRewardCallback(SearchTaskRewardManager helper, JsonConvertible convertiable, int taskId, String tag) {
            helperRef = new WeakReference<>(helper);
            rewardRecord = convertiable;
            this.taskId = taskId;
            this.tag = tag;
        }

        @Override
        public void onSuccess(Response<StarTaskBean> response) {
            super.onSuccess(response);
            if (response == null) {
                return;
            }
            StarTaskBean bean = response.body();
            if (bean == null) {
                return;
            }

            // A freeze reply marks the task center frozen and skips stats, normalization and any
            // reward display.
            if (bean.data != null && bean.data.freeze == 2) {
                StarTaskCenterManager.getInstance().setFrozen(true);
                return;
            }

            // Every code other than the success code 10000 is logged with the task id, passid and
            // a timestamp.
            if (bean.subCode != 10000) {
                StatsReporter.onEvent(new String[]{String.format("taskId[%s]_code[%s]_passId[%s]_t[%s]",
                        taskId, bean.subCode, AccountManager.getInstance().getPassid(), System.currentTimeMillis())});
            }
            if (bean.data != null) {
                // Normalizes both multiplier strings before either toast path reads moreTimes.
                bean.data.moreTimes = IntParser.normalize(bean.data.moreTimes);
                bean.data.maxMoreTimes = IntParser.normalize(bean.data.maxMoreTimes);
            }
            if (bean.subCode == 10000) {
                //任务上报成功
                TaskRecordEncoder.reportStats(rewardRecord);
                SearchTaskRewardManager helper = helperRef.get();
                // UI feedback and the first-task flag need a live manager and a positive coin
                // count; the task-center and bubble updates below run without either.
                if (helper != null && bean.data != null && bean.data.goldCoin > 0) {
                    // The guide path runs once: its flag is cleared before the web view is
                    // notified, so later rewards use the toast.
                    if (helper.shouldShowGuide()) {
                        helper.clearGuideSearchFlag();
                        helper.notifyWebReward(bean.data);
                    } else {
                        helper.showGoldCoinToast(bean.data);
                    }

                    if (helper.isFirstSearchTask()) {
                        helper.clearFirstSearchTask();
                    }
                }
                StarTaskCenterManager.getInstance().applyReward(bean.data);
                if (bean.data != null) {
                    StarBubbleManager.getInstance().onGoldChanged(bean.data.remainGold);
                }
            } else if (bean.subCode == 10004) {
                StatsReporter.onEvent(new String[]{"timecheckfail"});
            } else if (bean.subCode == 10011) { //作弊,不弹框
                StatsReporter.onEvent(new String[]{"task_cheat"});
            }
        }

        @Override
        public void onError(Response<StarTaskBean> response) {
            super.onError(response);
        }

        /**
         * Runs after success or error, and moves the manager to 3 so begin stays blocked until the
         * next reset.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            SearchTaskRewardManager helper = helperRef.get();
            if (helper != null) {
                helper.state = 3;
            }
        }
    }

}
