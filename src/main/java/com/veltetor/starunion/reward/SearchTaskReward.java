/*
 * Tracks one search-reward task through a small state machine and, once the time and tap
 * thresholds from the task center's rule are met, submits a reward request and shows the result.
 * onTaskTrigger checks eligibility and resets the fields. onSearchStart moves to the detail-page
 * state and starts a once-per-second tick on the weak handler, and onTouchPoint counts and records
 * taps; tickDuration and onTouchPoint both call tryReport when their conditions line up. tryReport
 * builds the request models and submits them with a RewardRequestCallback, which records the
 * keyword hit, updates task-center state and shows toasts or guides. Shared state is the instance
 * fields plus several boolean preferences that gate first-time behavior and one-shot guides.
 */
package com.veltetor.starunion.reward;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.blog.www.guideview.O00000o0;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.reward.db.RewardDbManager;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.reward.model.KeywordRewardModel;
import com.veltetor.starunion.reward.model.SearchRewardModel;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.userguide.StarBubbleManager;
import com.veltetor.starunion.view.ImageGuideConfig;
import com.veltetor.starunion.view.OffsetImageGuideConfig;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.PageView;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.model.Response;
import com.mobile2345.goldcoin.GoldCoinToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchTaskReward implements HandlerHelper.MessageCallback {

    /**
     * Only message the handler uses; each delivery runs tickDuration, which reposts it one second
     * later until the rule's time is reached.
     */
    private static final int MSG_DURATION = 0;
    /**
     * SEARCH_PAGE waits for onSearchStart, and DETAIL_PAGE is the only state in which ticks, taps
     * and reports take effect. REWARDED is set when a request is built, LEAVE_PAGE when it
     * finishes, and TIME_NOT_REACHED is set by stopSearchTask.
     */
    private static final int STATE_SEARCH_PAGE = 0;
    private static final int STATE_DETAIL_PAGE = 1;
    private static final int STATE_REWARDED = 2;
    private static final int STATE_LEAVE_PAGE = 3;
    private static final int STATE_TIME_NOT_REACHED = 4;

    private PageView webController;
    private HandlerHelper.WeakHandler handler;
    /**
     * Tap positions as "x*y" strings from StatsReporter.locate, sent with the reward request
     * unless the guide task is present; cleared by resetState.
     */
    private List<String> touchPoints = new ArrayList<>();

    private int ruleId;
    private String keyword;
    /**
     * Counts ticks rather than wall-clock time, so it only advances while state is DETAIL_PAGE;
     * tryReport may overwrite it with remainTime + 1 on a first search task.
     */
    private long durationSeconds;
    private long touchCount;
    /**
     * Holds one bit from taskTypeToFlag; it is zero after resetState until onTaskTrigger sets it.
     */
    private int taskFlag; //不同类型的搜索入口，使用不同的flag区分

    /**
     * When the task center holds a task with this id, taps are ignored, the click count is not
     * required and touch points are left out of the report.
     */
    private int guideTaskId;//引导任务的id

    /**
     * Epoch seconds, set when the detail page starts.
     */
    private long searchStartTime;
    /**
     * 2 after resetState and 1 after markReportPending on the detail page; passed unchanged into
     * SearchRewardModel.
     */
    private int reportState;
    /**
     * Latches true on the first tick that meets the rule's time; after that tickDuration stops
     * reposting.
     */
    private boolean timeReached;
    public Activity activity;
    private int state = STATE_SEARCH_PAGE;

    private O00000o0 guideView; //悬浮引导

    public RewardCallback listener;

    /**
     * ruleId is replaced by resetState and onSearchStart, while guideTaskId is kept for the
     * object's lifetime.
     */
    public SearchTaskReward(Activity activity, PageView webController, int ruleId, int guideTaskId) {
        this.activity = activity;
        this.handler = new HandlerHelper.WeakHandler(this);
        this.webController = webController;
        this.ruleId = ruleId;
        this.guideTaskId = guideTaskId;
    }

    public void setListener(RewardCallback listener) {
        this.listener = listener;
    }

    /**
     * 总触发入口
     */
    public void onTaskTrigger(int ruleId, int from) {
        // from is passed in the ruleId position of canRewardNow, so the task lookup, finish check
        // and from-mask all use it, while ruleId only picks the flag. Example: ruleId 2 gives flag
        // 4, which is accepted when that rule's from mask has bit 4 set.
        if (canRewardNow(taskTypeToFlag(ruleId), from)) {
            resetState();
            // Set after resetState, which zeroes it.
            this.taskFlag = taskTypeToFlag(ruleId);
        } else {
            // Any failed condition stops tracking and leaves state at TIME_NOT_REACHED, so
            // onSearchStart ignores later searches until a trigger succeeds.
            stopSearchTask();
        }
    }

    public void stopSearchTask() {
        // Dismisses and drops any floating guide before stopping.
        if (guideView != null) {
            guideView.O000000o();
            guideView = null;
        }

        // Once stopped, later calls only dismiss the guide.
        if (state != STATE_TIME_NOT_REACHED) {
            this.state = STATE_TIME_NOT_REACHED;
            if (handler != null) {
                handler.removeMessages(MSG_DURATION);
            }
        }
    }

    /**
     * Returns to SEARCH_PAGE with all per-search fields cleared and pending ticks removed;
     * guideTaskId, listener and activity are kept.
     */
    public void resetState() {
        if (handler != null) {
            handler.removeMessages(MSG_DURATION);
        }
        keyword = null;
        durationSeconds = 0;
        taskFlag = 0;
        searchStartTime = 0;
        reportState = 2;
        ruleId = 0;
        timeReached = false;
        state = STATE_SEARCH_PAGE;
        touchCount = 0;
        if (touchPoints != null) {
            touchPoints.clear();
        }
    }

    public void onSearchStart(String keyword, int ruleId) {
        // Tracking starts only from SEARCH_PAGE; any later call leaves state alone and stops
        // tracking only when the guide task is present.
        if (state != STATE_SEARCH_PAGE) {
            if (isTaskFinishedOrMissing(guideTaskId)) {
                stopSearchTask();
            }

            return;
        }

        // Rejects searches whose keyword is empty or already recorded for this rule, unless this
        // is a first search task or the rule repeats.
        if (!isSearchAllowed(keyword, ruleId)) {
            stopSearchTask();
            return;
        }

        // The home guide is only offered while the guide task is absent from the task center.
        if (!isTaskFinishedOrMissing(guideTaskId)) {
            showHomeGuide();
        }

        state = STATE_DETAIL_PAGE;
        this.keyword = keyword;
        this.ruleId = ruleId;
        searchStartTime = System.currentTimeMillis() / 1000;
        if (handler != null) {
            // The first tick runs at once, so durationSeconds becomes 1 right away.
            handler.sendEmptyMessage(MSG_DURATION);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_DURATION:
                tickDuration();
                break;
        }
    }

    public void markReportPending() {
        // reportState changes only on the detail page; resetState sets it back to 2.
        if (state != STATE_DETAIL_PAGE) {
            return;
        }
        reportState = 1;
    }

    public void onTouchPoint(View v, float x, float y) {
        // Each accepted tap is counted. It is also recorded when StatsReporter.locate returns two
        // coordinates; with any other result the tap still counts but has no point.
        if (isTaskFinishedOrMissing(guideTaskId)) {
            return;
        }

        if (state != STATE_DETAIL_PAGE) {
            return;
        }

        touchCount++;
        float[] point = StatsReporter.locate(v, x, y);
        if (point != null && point.length == 2) {
            String point2string = new StringBuilder().append(point[0]).append("*").append(point[1]).toString();
            touchPoints.add(point2string);
        }

        // Both the click and time conditions must hold; tickDuration covers the case where clicks
        // reach the threshold first.
        if (isClickCountReached(touchCount, ruleId) && timeReached) {
            tryReport();
        }
    }

    /**
     * Returns true when the task center has a task with this id, whatever its finished flag;
     * isTaskFinished also checks isFinished.
     */
    public boolean isTaskFinishedOrMissing(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskById = StarTaskCenterManager
                .getInstance().getTaskById(taskId);
        if (taskById != null) {
            return true;
        }
        return false;
    }

    public boolean isFirstSearchKeyword() {
        // Reads a preference that defaults to true; it is not written here.
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_star_search_keyword_first_time", true);
    }

    public boolean isFromUserCenter() {
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_star_search_keyword_from_user_center", false);
    }


    /**
     * Runs once per handler message. Example with remainTime 10: ticks at 0 s, 1 s and so on give
     * durationSeconds 1, 2 and so on; at 10 s it reaches 11 > 10, timeReached latches and no
     * further tick is posted.
     */
    private void tickDuration() {
        if (state != STATE_DETAIL_PAGE) {
            return;
        }
        durationSeconds++;
        if (!timeReached && isTimeReached(durationSeconds, ruleId)) {
            timeReached = true;
            // With the guide task present the time alone is enough; otherwise clicks must already
            // have reached clickNum, or else onTouchPoint reports later.
            if (isTaskFinishedOrMissing(guideTaskId)) {
                tryReport();
            } else if (isClickCountReached(touchCount, ruleId)) {
                tryReport();
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
            }
        }
    }

    private void tryReport() {
        // Rechecking state means a report happens at most once per search until resetState;
        // REWARDED blocks repeats from later taps or ticks.
        if (state != STATE_DETAIL_PAGE) {
            return;
        }
        // A first search task may report before the timer reaches the rule's time.
        if (!isFirstSearchTask() && !timeReached) {
            return;
        }
        // Eligibility is evaluated again at report time with the stored flag and the search's rule
        // id, so a freeze or logout since the trigger stops the report.
        if (canReportReward(keyword, taskFlag, ruleId)) {
            if (isFirstSearchTask()) {
                // Raises the reported duration to remainTime + 1 so it exceeds the rule's
                // threshold; for example remainTime 15 becomes 16.
                advanceTaskTime();
            }
            // State changes before submitting, so taps arriving while the request is pending are
            // ignored.
            state = STATE_REWARDED;
            if (handler != null) {
                handler.removeMessages(MSG_DURATION);
            }
            KeywordRewardModel keywordRewardModel;
            if (isTaskFinishedOrMissing(guideTaskId)) { //引导任务存在时不上报点击数据
                keywordRewardModel = new KeywordRewardModel(keyword, durationSeconds, taskFlag, null);
            } else {
                keywordRewardModel = new KeywordRewardModel(keyword, durationSeconds, taskFlag, touchPoints);
            }
            SearchRewardModel searchRewardModel = new SearchRewardModel(searchStartTime, keyword, reportState);
            // Unnamed-flavor and OEM builds skip the request but still move to REWARDED and report
            // the stat below.
            if (!BrowserFlavor.isUnnamedFlavor() && !BrowserFlavor.isOemBrowser()) {
                TaskSubmitter.submitTaskType11(keywordRewardModel,
                        new RewardRequestCallback(this, searchRewardModel, ruleId, keyword));
            }
            if (!isTaskFinishedOrMissing(guideTaskId)) {
                StatsReporter.report("搜索任务点击的用户数");
            }
        }
    }

    private boolean isAdSwitchOn() {
        return StarSwitchUtils.isMasterSwitchOn();
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLogined();
    }

    private boolean isTaskCenterBlocked() {
        return StarTaskCenterManager.getInstance().isFrozen();
    }

    private boolean isSearchAllowedByKeyword(String keyword, int ruleId) {
        return RewardDbManager.getInstance().hasEntity(keyword, ruleId);
    }

    private boolean isSearchAllowed(String keyword, int ruleId) {
        // Example: a non-first task with keyword "a" already recorded for a non-repeat rule is
        // refused, while the same keyword on a rule with isRepeat 2 passes.
        return isFirstSearchTask()
                || (!TextUtils.isEmpty(keyword) && (isRepeatTask(ruleId)
                || !isSearchAllowedByKeyword(keyword, ruleId)));
    }

    private boolean isRepeatTask(int ruleId) {
        // A rule repeats only when isRepeat equals 2; a missing rule counts as not repeating.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager
                .getInstance().getRuleInfo(ruleId);
        if (ruleInfo != null && ruleInfo.isRepeat == 2) {
            return true;
        }
        return false;
    }

    private boolean isFlagMatched(int taskId, int ruleId) {
        // Checks that the rule's from bitmask contains every bit of taskId. Example: from 6 with
        // taskId 4 gives 6 & 4 = 4, a match, while taskId 1 gives 0, no match. from -1 or taskId 0
        // always fails.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager
                .getInstance().getRuleInfo(ruleId);
        if (ruleInfo != null && ruleInfo.from != -1 && taskId != 0) {
            return (ruleInfo.from & taskId) == taskId;
        }
        return false;
    }

    private boolean isTimeReached(long duration, int ruleId) {
        // A first search task reaches the time at once as long as the rule exists; otherwise
        // duration must be strictly greater than remainTime.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager
                .getInstance().getRuleInfo(ruleId);
        return ruleInfo != null
                && (isFirstSearchTask() || duration > ruleInfo.remainTime);
    }

    private boolean isClickCountReached(long touchCount, int ruleId) {
        // clickNum is inclusive: with clickNum 3 the third tap qualifies.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager
                .getInstance().getRuleInfo(ruleId);
        return ruleInfo != null && touchCount >= ruleInfo.clickNum;
    }

    private boolean isTaskFinished(int taskId) {

        // Unlike isTaskFinishedOrMissing, this requires isFinished equal to 1.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskById = StarTaskCenterManager
                .getInstance().getTaskById(taskId);
        if (taskById != null && taskById.isFinished == 1) {
            return true;
        }
        return false;
    }

    private boolean canRewardNow(int taskId, int ruleId) {
        // All conditions must hold, and the lookups use ruleId both as a task id and as a rule id.
        // The checks stop at the first failure, so webController is not dereferenced here when
        // null.
        return webController != null
                && webController.isIncognito()
                && isAdSwitchOn()
                && isLoggedIn()
                && isTaskFinishedOrMissing(ruleId)
                && !isTaskCenterBlocked()
                && !isTaskFinished(ruleId)
                && isFlagMatched(taskId, ruleId);
    }

    private boolean canReportReward(String keyword, int taskId, int ruleId) {
        return canRewardNow(taskId, ruleId)
                && isSearchAllowed(keyword, ruleId);
    }

    private boolean isFirstSearchTask() {
        // True while the stored flag is unset or still true, or whenever the user-center flag is
        // set; clearing key_first_search_task has no effect while the user-center flag stays true.
        return (PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_first_search_task", true)) || isFromUserCenter();
    }

    private void clearFirstSearchTask() {
        // Writes only when a first task is still in effect.
        if (isFirstSearchTask()) {
            PreferenceUtils.putBoolean(Browser.getApplication(), "key_first_search_task", false);
        }
    }

    /**
     * 清除首次搜索到搜索引导
     */
    private void clearFirstSearchGuide() {
        PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_first_search_guide", false);
    }

    /**
     * 首次搜索到搜索引导
     */
    private boolean isFirstSearchGuide() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "sp_key_first_search_guide", true);
    }

    /**
     * 是否是从搜索页面到详情页第一次到提示
     */
    private boolean isDetailGuideFirst() {
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "sp_key_search_detail_guide_first", true);
    }

    /**
     * 是否显示详情页的搜索提示
     */
    private boolean isDetailGuide() {
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "sp_key_search_detail_guide", false);
    }

    /**
     * 是否显示搜索任务提示
     */
    private boolean shouldShowSearchGuide() {
        // All three must hold: the guide-search flag is still set, the star search guide is
        // switched on, and the guide task is absent.
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_first_from_guide_search_task", true)
                && PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_show_star_search_guide", false)
                && !isTaskFinishedOrMissing(guideTaskId);
    }

    private void clearSearchTaskGuide() {
        PreferenceUtils.putBoolean(Browser.getApplication(),
                "key_first_from_guide_search_task", false);
    }


    private void advanceTaskTime() {
        // Uses the ruleId stored by onSearchStart; a missing rule leaves durationSeconds
        // unchanged.
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo ruleInfo = StarTaskCenterManager
                .getInstance().getRuleInfo(ruleId);
        if (ruleInfo != null) {
            durationSeconds = ruleInfo.remainTime + 1;
        }
    }

    private void showGoldCoinToast(StarTaskBean.RewardBean rewardBean) {
        // Skipped when the activity is gone or there is no positive coin amount, and then the
        // detail guide is not offered from here either.
        if (activity == null || activity.isFinishing() || rewardBean == null || rewardBean.goldCoin <= 0) {
            return;
        }

        // moreTimes is passed only when present; the callback normalizes it before this runs.
        if (TextUtils.isEmpty(rewardBean.moreTimes)) {
            GoldCoinToast.show(activity, rewardBean.goldCoin);
        } else {
            GoldCoinToast.show(activity, rewardBean.goldCoin, rewardBean.moreTimes);
        }
        showDetailGuide();
    }

    /**
     * 金币飞进浏览器的进度条
     */
    public void addBrowserGold(StarTaskBean.RewardBean rewardBean) {
        // Sends the coin amount, as its progress value, to the browser view registered in
        // ServiceRegistry, if one exists.
        if (!ActivityUtils.isAlive(activity) || rewardBean == null || rewardBean.goldCoin <= 0) {
            return;
        }

        BrowserView browserView = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        if (browserView != null) {
            browserView.setProgress(rewardBean.goldCoin);
        }
    }

    private void showDetailGuide() {
        // Offers at most one guide, in priority order: the detail guide when its flag is on, then
        // the first-time detail guide, then the first-search guide on the fixed title bar. Each
        // flag is cleared just before its guide shows, so each appears once; if the target view is
        // not visible the flag stays set for a later try. Runs only while the guide task is
        // present.
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (ActivityUtils.isAlive(activity) && homePageView != null && !WebConfig.getInstance().isBlocked() && isTaskFinishedOrMissing(guideTaskId)) {
            if (isDetailGuide()) {
                WebView webView = webController.getWebView();
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(Browser.getApplication(),
                            "sp_key_search_detail_guide", false);
                    GuideManager.showGuide(webView, activity, guideView, new ImageGuideConfig(R.drawable.guidance_pic_detail));
                }
            } else if (isDetailGuideFirst()) {
                WebView webView = webController.getWebView();
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(Browser.getApplication(),
                            "sp_key_search_detail_guide_first", false);
                    GuideManager.showGuide(webView, activity, guideView, new ImageGuideConfig(R.drawable.guidance_pic_detail));
                }
            } else if (isFirstSearchGuide()) {
                View titlebarContainer = activity.findViewById(R.id.fixed_titlebar_container);
                if (titlebarContainer != null && titlebarContainer.getVisibility() == View.VISIBLE) {
                    clearFirstSearchGuide();
                    GuideManager.showGuide(titlebarContainer, activity, guideView, new OffsetImageGuideConfig(R.drawable.pic_search));
                }
            }
        }
    }

    private void showHomeGuide() {
        // Offers the same first two guides as showDetailGuide, without the title-bar step or the
        // guide-task check; onSearchStart calls it only when the guide task is absent.
        HomePageView homePageView = ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
        if (activity != null && !activity.isFinishing() && homePageView != null && !WebConfig.getInstance().isBlocked()) {
            if (isDetailGuide()) {
                WebView webView = webController.getWebView();
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(Browser.getApplication(),
                            "sp_key_search_detail_guide", false);
                    GuideManager.showGuide(webView, activity, guideView, new ImageGuideConfig(R.drawable.guidance_pic_detail));
                }
            } else if (isDetailGuideFirst()) {
                WebView webView = webController.getWebView();
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    PreferenceUtils.putBoolean(Browser.getApplication(),
                            "sp_key_search_detail_guide_first", false);
                    GuideManager.showGuide(webView, activity, guideView, new ImageGuideConfig(R.drawable.guidance_pic_detail));
                }
            }
        }
    }

    private void notifyRewardListener() {
        if (listener != null) {
            listener.onReward();
        }
    }

    /**
     * 将任务类型映射为搜索入口的标记位
     */
    private int taskTypeToFlag(int ruleId) {
        // Maps rule ids to single bits so isFlagMatched can test them against a mask. Example:
        // ruleId 3 gives 2 and ruleId 16 gives 32; unlisted ids give 0, which isFlagMatched
        // rejects.
        if (ruleId == 1) {
            return 1;
        } else if (ruleId == 3) {
            return 2;
        } else if (ruleId == 2) {
            return 4;
        } else if (ruleId == 17) {
            return 8;
        } else if (ruleId == 16) {
            return 32;
        } else if (ruleId == 18) {
            return 16;
        } else if (ruleId == 21) {
            return 64;
        }

        return 0;
    }

    /**
     * Handles the reward response. The reward object is held weakly, so it can be collected while
     * the request is pending, and every use checks it for null.
     */
    public static class RewardRequestCallback extends JsonCallback<StarTaskBean> {
        private WeakReference<SearchTaskReward> rewardRef;
        /**
         * Search-start record passed to TaskRecordEncoder.reportStats after a successful reward.
         */
        private JsonConvertible record;
        private String keyword;
        /**
         * Holds the rule id given by tryReport; used in the stats string and for the keyword hit
         * record.
         */
        private int taskId;

        public RewardRequestCallback(SearchTaskReward reward, JsonConvertible record, int taskId, String keyword) {
            this.rewardRef = new WeakReference<>(reward);
            this.record = record;
            this.taskId = taskId;
            this.keyword = keyword;
        }

        @Override
        public void onSuccess(Response<StarTaskBean> response) {
            super.onSuccess(response);
            if (response == null) {
                return;
            }

            StarTaskBean starTaskBean = response.body();
            if (starTaskBean == null) {
                return;
            }
            StarTaskBean.RewardBean rewardBean = starTaskBean.data;
            // freeze 2 marks the task center frozen and stops here, which makes later canRewardNow
            // calls fail.
            if (rewardBean != null && rewardBean.freeze == 2) {
                StarTaskCenterManager.getInstance().setFrozen(true);
                return;
            }

            // Any code other than 10000 reports a stats string with the rule id, code, pass id and
            // time.
            if (starTaskBean.subCode != 10000) {
                StatsReporter.report(new String[]{String.format("taskId[%s]_code[%s]_passId[%s]_t[%s]",
                        taskId, starTaskBean.subCode, AccountManager.getInstance().getPassid(), System.currentTimeMillis())});
            }

            if (rewardBean != null) {
                // Both fields are normalized before any toast reads moreTimes.
                rewardBean.moreTimes = IntParser.normalize(rewardBean.moreTimes);
                rewardBean.maxMoreTimes = IntParser.normalize(rewardBean.maxMoreTimes);
            }

            if (starTaskBean.subCode == 10000) {
                TaskRecordEncoder.reportStats(record);

                // notifyRewardListener runs before any toast or guide.
                SearchTaskReward reward = rewardRef.get();
                if (reward != null) {
                    reward.notifyRewardListener();
                }

                if (reward != null) {
                    if (reward != null && rewardBean != null && rewardBean.goldCoin > 0) {
                        // With the search-task guide pending, its flag is cleared and the coins go
                        // to the browser progress instead of a toast; otherwise the toast is
                        // shown, followed by the detail guide.
                        if (reward.shouldShowSearchGuide()) {
                            reward.clearSearchTaskGuide();
                            reward.addBrowserGold(rewardBean);
                        } else {
                            reward.showGoldCoinToast(rewardBean);
                        }
                    } else {
                        reward.showDetailGuide();
                    }

                    // Ends first-search behavior after the first successful reward.
                    if (reward.isFirstSearchTask()) {
                        reward.clearFirstSearchTask();
                    }
                }

                // Records the keyword for this rule so isSearchAllowed refuses it next time unless
                // the rule repeats. This and the task-center updates below run even if the reward
                // object was collected.
                RewardDbManager.getInstance().recordHit(keyword, taskId);
                StarTaskCenterManager.getInstance().applyReward(rewardBean);
                if (rewardBean != null) {
                    StarBubbleManager.getInstance().onGoldChanged(rewardBean.remainGold);

                    if (rewardBean.isFinished == 1) {
                        StatsReporter.report("task_finish");
                    }
                }
            } else if (starTaskBean.subCode == 10004) {
                StatsReporter.report("timecheckfail");
            } else if (starTaskBean.subCode == 10011) {
                StatsReporter.report("task_cheat");
            }
        }

        @Override
        public void onError(Response<StarTaskBean> response) {
            super.onError(response);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Moves to LEAVE_PAGE after the request ends, whichever way it ended, so the object
            // ignores ticks and taps until onTaskTrigger resets it.
            SearchTaskReward reward = rewardRef.get();
            if (reward != null) {
                reward.state = STATE_LEAVE_PAGE;
            }
        }
    }

    /**
     * Implemented by the owner set through setListener; onReward is called only on a successful
     * reward response.
     */
    public interface RewardCallback {
        void onReward();
    }
}
