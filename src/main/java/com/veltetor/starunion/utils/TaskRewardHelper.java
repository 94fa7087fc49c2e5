/*
 * Decides whether a star task may still earn a reward and turns a task result into feedback for
 * the user. A task is eligible when the master switch is on, the account is logged in, the task
 * exists in StarTaskCenterManager, the task center is not frozen and the task is unfinished.
 * showRewardMessage chooses between silence, a feedback dialog, a toast of the server message and
 * a generic retry toast.
 */
package com.veltetor.starunion.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.DialogHelper;

/**
 * 任务奖励工具类
 */
public class TaskRewardHelper {

    public static boolean isTaskEligible(int taskId) {
        // The checks short-circuit from left to right, so a missing task stops before the frozen
        // and finished checks run.
        return isSwitchOn() && isLoggedIn() && hasTask(taskId) && !isTaskCenterFrozen() && !isTaskFinished(taskId);
    }

    public static boolean isSwitchOn() {
        return StarSwitchUtils.isMasterSwitchOn();
    }

    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLogined();
    }

    public static boolean isTaskCenterFrozen() {
        return StarTaskCenterManager.getInstance().isFrozen();
    }

    public static boolean hasTask(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo = StarTaskCenterManager.getInstance().getTaskById(taskId);
        return taskInfo != null;
    }

    /**
     * An unknown task ID counts as finished, so callers treat it as not rewardable.
     */
    public static boolean isTaskFinished(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo = StarTaskCenterManager.getInstance().getTaskById(taskId);
        // 未找到对应的任务信息时也视为已完成
        return taskInfo == null || (taskInfo != null && taskInfo.hasFinished());
    }

    /**
     * 任务完成后的提示信息
     *
     * @param bean
     */
    public static void showRewardMessage(Context context, StarTaskBean bean) {
        // subCode 10022 suppresses all feedback, including the generic toast.
        if (bean != null && bean.subCode == 10022) {
            return;
        }

        if (bean != null && !TextUtils.isEmpty(bean.subMsg)) {
            // For subCode 10006 or 10016 with an Activity context, the message appears in a dialog
            // whose button opens feedback. A non-Activity or null context gets a toast instead. If
            // showing the dialog throws, the same toast is shown.
            boolean taskFailedTips = bean.subCode == 10006 || bean.subCode == 10016;
            if (taskFailedTips && context instanceof Activity) {
                try {
                    DialogHelper.showDialog(((Activity) context), bean.subMsg,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentLauncher.openFeedback();
                                }
                            });
                } catch (Exception e) {
                    CustomToast.makeToast(bean.subMsg, 1).show();
                    e.printStackTrace();
                }
            } else {
                CustomToast.makeToast(bean.subMsg, 1).show();
            }
        } else {
            // A null bean or an empty subMsg gets the generic retry toast, so every path except
            // subCode 10022 shows something.
            CustomToast.makeResourceToast(R.string.task_common_net_error_and_retry, 1).show();
        }
    }
}
