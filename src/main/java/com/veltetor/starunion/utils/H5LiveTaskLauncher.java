/*
 * Starts H5LiveTaskActivity in three cases: a URL with a title, a URL opened from a push, or a
 * task ID, each passed as Intent extras. Non-Activity contexts get FLAG_ACTIVITY_NEW_TASK, which
 * Android requires to start an Activity from outside an Activity context. The instance side checks
 * that a task is eligible and then submits its progress through TaskSubmitter. Results go either
 * to the caller's RewardListener or to the shared RewardCallback, which shows a gold-coin dialog
 * on success and routes other outcomes to TaskRewardHelper.showRewardMessage.
 */
package com.veltetor.starunion.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.starunion.livetask.H5LiveTaskActivity;
import com.veltetor.starunion.livetask.KeywordPayload;
import com.veltetor.starunion.reward.StarTaskReward;
import com.veltetor.starunion.reward.TaskRewardCallback;
import com.veltetor.starunion.reward.TaskSubmitter;
import com.veltetor.starunion.reward.model.JsonConvertible;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.utils.BrowserFlavor;
import com.lzy.okgo.model.Response;
import com.mobile2345.goldcoin.GoldCoinDialog;

import java.lang.ref.WeakReference;

/**
 * H5LiveTaskActivity 的启动方式
 */

public class H5LiveTaskLauncher {

    /**
     * There is one callback per launcher instance, and each launchH5Task rebinds its activity. A
     * later launch therefore replaces the activity that an earlier pending submission will report
     * to.
     */
    public RewardCallback rewardCallback = new RewardCallback();

    /**
     * H5打开活动页面
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean openH5LiveTask(Context context, String url, String title) {
        // Returns false without starting anything when no context is available or the URL is
        // empty. The URL itself is not validated here.
        if (context == null) context = Browser.getApplication();
        if (context == null || TextUtils.isEmpty(url)) return false;

        Intent intent = new Intent();
        intent.setClass(context, H5LiveTaskActivity.class);
        intent.putExtra("h5live_title", title);
        intent.putExtra("open_h5_url", url);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        return true;
    }


    /**
     * push 打开H5页面
     *
     * @param context
     * @param url
     */
    public static void openPushH5(Context context, String url) {
        // Unlike openH5LiveTask, this does not check the URL for emptiness. Both stats events are
        // sent before the Activity starts.
        if (context == null) context = Browser.getApplication();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setClass(context, H5LiveTaskActivity.class);
        intent.putExtra("open_h5_url", url);

        StatsReporter.onEvent("push_h5");
        StatsReporter.onEvent("push_h5_url", url);

        intent.putExtra("from_push", "from_push");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The context must be non-null here, because there is no fallback to the application context.
     */
    public static void openTask(Context context, int taskId) {
        Intent intent = new Intent();
        intent.setClass(context, H5LiveTaskActivity.class);
        intent.putExtra("task_id", taskId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void launchTaskInfo(Activity activity, StarTaskReward.RewardListener callback,
            StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo, String resultJson) {
        // Returns quietly for a null task, for a task that isTaskEligible rejects, or for a task
        // with no jump. Otherwise it wraps the jump URL in a KeywordPayload and submits progress.
        if (null == taskInfo || !TaskRewardHelper.isTaskEligible(taskInfo.taskId)) {
            return;
        }

        if (null != taskInfo.jump) {
            JsonConvertible jump = new KeywordPayload(taskInfo.jump.url);
            launchH5Task(activity, callback, jump, taskInfo.taskId, resultJson);
        }
    }

    private void launchH5Task(Activity activity, StarTaskReward.RewardListener rewardable, JsonConvertible payload, int taskId, String resultJson) {
        // Without a network connection the submission is skipped silently, so no callback fires at
        // all.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            return;
        }

        rewardCallback.setActivity(activity);

        // Progress is submitted only for builds that are neither the unnamed flavor nor an OEM
        // browser. A listener supplied by the caller takes precedence over rewardCallback.
        if (!BrowserFlavor.isUnnamedFlavor() && !BrowserFlavor.isOemBrowser()) {
            TaskSubmitter.submitTaskProgress(new TaskRewardCallback(taskId, rewardable == null ? rewardCallback : rewardable, null), taskId, resultJson);
        }
    }

    /**
     * Every outcome except onSuccess and onDismiss goes to dispatch. Failures pass null, which
     * produces the generic retry toast.
     */
    public class RewardCallback implements StarTaskReward.RewardListener {
        private WeakReference<Activity> activityRef;

        public void setActivity(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRecordTypeThirteen(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onCodeTask(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onTypeEight(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onSuccess(StarTaskBean taskBean) {
            // A missing bean or data payload is handled like a failure.
            if (taskBean == null || taskBean.data == null) {
                dispatch(null);
            } else {
                Activity activity = null;
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                // The dialog appears only for a positive coin amount on a live Activity that is
                // not finishing. A zero amount or a collected Activity shows nothing at all. A
                // non-empty moreTimes selects the three-argument overload.
                if (taskBean.data.goldCoin > 0 && activity != null && !activity.isFinishing()) {
                    if (TextUtils.isEmpty(taskBean.data.moreTimes)) {
                        GoldCoinDialog.show(activity, taskBean.data.goldCoin);
                    } else {
                        GoldCoinDialog.show(activity, taskBean.data.goldCoin, taskBean.data.moreTimes);
                    }
                }
            }
        }

        @Override
        public void onError(Response<StarTaskBean> response) {
            dispatch(null);
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onFailure() {
            dispatch(null);
        }

        @Override
        public void onRecordTypeTwo(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onRecordTypeEleven(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onTaskSwitch(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        @Override
        public void onTypeSix(StarTaskBean taskBean) {
            dispatch(taskBean);
        }

        private void dispatch(StarTaskBean taskBean) {
            // Passes null when setActivity was never called or the Activity was collected.
            // showRewardMessage then falls back to a toast instead of a dialog.
            TaskRewardHelper.showRewardMessage(activityRef == null ? null : activityRef.get(), taskBean);
        }
    }
}
