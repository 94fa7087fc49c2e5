/*
 * Turns a task tap into navigation from a given activity. handleTaskClick sends fixed task ids to
 * dedicated openers, most of which start BrowserActivity with the task center action and an
 * integer purpose extra. Any other id goes to the task's JumpBean, looked up in
 * StarTaskCenterManager's cached list. Each opener checks again that the activity is still valid
 * before acting. Two static helpers send click statistics for plugin tasks.
 */
package com.veltetor.starunion.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.compats.plugin.PluginInfo;
import com.veltetor.jump.JumpRouter;
import com.veltetor.starunion.download.activities.StarDownloadActivity;
import com.veltetor.starunion.userguide.GuideManager;
import com.veltetor.starunion.userguide.model.GuideEvent;
import com.veltetor.starunion.userguide.model.UserGuideModel;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;

import java.util.List;

public class TaskCenterViewBridge {
    private Activity mActivity;

    /**
     * Rejects null up front. The activity is kept for the bridge's lifetime, and each action still
     * checks that it is valid before use.
     */
    public TaskCenterViewBridge(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid TaskCenterViewBridge param");
        }
        mActivity = activity;
    }

    /**
     * jumpUrl is read only for tasks 6 and 13. Example: id 27 goes to openSignInOrAll with
     * isSignin true and starts the task center with purpose 2, while id 25 gives purpose 4.
     */
    public void handleTaskClick(int taskId, String jumpUrl) {
        if (!ActivityUtils.isActivityValid(mActivity)) {
            return;
        }
        if (taskId == 2 || taskId == 11) {
            openTaskHome(mActivity);
        } else if (taskId == 27) {
            openSignInOrAll(mActivity, true);
        } else if (taskId == 25) {
            openSignInOrAll(mActivity, false);
        } else if (taskId == 4) {
            openNewTaskDeeplink(mActivity);
        } else if (taskId == 6) {
            // Task 6 with an empty url does nothing and shows no message.
            if (!TextUtils.isEmpty(jumpUrl)) {
                openH5Answer(mActivity, jumpUrl);
            }
        } else if (taskId == 22) {
            openBottomTask(mActivity);
        } else if (taskId == 13) {
            openJumpUrl(mActivity, jumpUrl);
        } else {
            // Any other id needs the task in the manager's cached list. If the list was cleared,
            // or the task was filtered out during validation, the tap is ignored.
            StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo =  StarTaskCenterManager
                    .getInstance().findTaskById(taskId);
            if (taskInfo != null) {
                handleTaskJump(mActivity, taskInfo);
            }
        }

    }

    private void openJumpUrl(Activity activity, String jump){
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        // Uses purpose 6 and also passes the target url under a second extra, which
        // openTaskCenterActivity does not set.
        intent.putExtra("task_center_jump", 6);
        intent.putExtra("task_center_jump_purpose_url", jump);
        intent.setAction("com.view.taskCenter");
        activity.startActivity(intent);
    }

    private void openTaskHome(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        openTaskCenterActivity(activity, 1);
    }

    private void openBottomTask(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // The task center opens with purpose 7 only if a bottom bar item has jumpType 4.
        // Otherwise, including when there are no items, a no-task toast is shown.
        boolean isHav = false;
        List<BottomBarModel.BottomItemData> listDatas = BottomBarModelManager.getBottomItems();
        if (null != listDatas) {
            for (BottomBarModel.BottomItemData item : listDatas) {
                if (item != null && item.jumpType == 4) {
                    openTaskCenterActivity(activity, 7);
                    isHav = true;
                    break;
                }
            }
        }
        if (!isHav) {
            CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.task_center_no_task));
        }
    }

    private void openSignInOrAll(Activity activity, boolean isSignin) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Both events are posted before the activity starts. The GuideEvent is posted only for
        // sign-in when the guide should show; the UserGuideModel is posted every time.
        if (isSignin && GuideManager.shouldShowNewsGuide()) {
            BusProvider.getInstance().post(new GuideEvent(1));
        }
        BusProvider.getInstance().post(new UserGuideModel());
        if (isSignin) {
            openTaskCenterActivity(activity, 2);
        } else {
            openTaskCenterActivity(activity, 4);
        }
    }

    private void openNewTaskDeeplink(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // Relies on league info cached in StarTaskCenterManager. When that info is missing or has
        // no deeplink, the same start-error toast is shown.
        if (StarTaskCenterManager.getInstance().getStarLeagueInfo() != null) {
            String deeplink = StarTaskCenterManager.getInstance().getStarLeagueInfo()
                    .newTaskDeeplink;
            if (!TextUtils.isEmpty(deeplink)) {
                IntentLauncher.openExternalUrl(deeplink);
            } else {
                CustomToast.showShortText(Browser.getApplication(),
                        ResourceUtils.getString(Browser.getApplication(),
                                R.string.star_task_center_start_error));
            }
        } else {
            CustomToast.showShortText(Browser.getApplication(),
                    ResourceUtils.getString(Browser.getApplication(), R.string
                            .star_task_center_start_error));
        }
    }

    private void openH5Answer(Activity activity, String url) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // The network is checked first, so an offline tap shows a toast. After that, a url that
        // WebUrlUtils does not accept is ignored without a message.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            CustomToast.showShortText(Browser.getApplication(),
                    ResourceUtils.getString(Browser.getApplication(),
                            R.string.star_union_login_fail_no_net));
            return;
        }
        if (WebUrlUtils.isUrl(url)) {
            StarDownloadActivity.startStarAppActivity(activity, url, "", "h5_answer");
        }
    }

    private void handleTaskJump(final Activity activity, final
    StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (taskInfo == null){
            return;
        }
        // Tasks without a jump bean are ignored.
        if (taskInfo.jump == null) {
            return;
        }
        // H5 live pages open through H5LiveTaskLauncher by task id and need a non-empty url.
        // Without one, the jump's own toast text is shown, or the default text when that is empty.
        if (taskInfo.jump.toH5LivePage()) {
            if (!TextUtils.isEmpty(taskInfo.jump.url)) {
                H5LiveTaskLauncher.openTask(activity, taskInfo.taskId);
            } else {
                String defaultToast = activity.getResources().getString(R.string
                        .h5_live_task_url_empty_tips);
                String tipString = TextUtils.isEmpty(taskInfo.jump.toast) ? defaultToast : taskInfo
                        .jump.toast;
                CustomToast toast = CustomToast.makeToast(tipString, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // Other jumps go through JumpRouter. After a successful jump the task is launched
            // through H5LiveTaskLauncher unless the jump was an upgrade request; a failed jump is
            // only logged.
            JumpRouter.jump(taskInfo.jump, new JumpRouter.JumpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(boolean success) {
                    LogUtils.d("log2345", "public router:" + success + ";jumptype:" +
                            taskInfo.jump
                                    .type);
                    if (success) {
                        if (!taskInfo.jump.toRequestUpgrade()) {
                            new H5LiveTaskLauncher().launchTaskInfo(activity, null, taskInfo, "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Public entry for opening the task center. The purpose integer goes under task_center_jump,
     * and a null context does nothing.
     */
    public void openTaskCenterActivity(Context activity, int purpose) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("task_center_jump", purpose);
        intent.setAction("com.view.taskCenter");
        activity.startActivity(intent);

    }


    public static void reportTaskClick(PluginInfo info) {
        if (info == null) {
            return;
        }
        String pluginId = info.getPluginId();
        // Concatenating with an empty string turns a null description into the text null, so only
        // an empty description stops the report. Example: plugin id p and description Read report
        // p_Read.
        String taskName = "" + info.getDescription();
        if (TextUtils.isEmpty(pluginId)
                || TextUtils.isEmpty(taskName)) {
            return;
        }
        StatsReporter.report(pluginId + "_" + taskName);
    }

    public static void reportInstallClick(PluginInfo info) {
        // Each click sends two events: an overall install or earn event, chosen by whether AppInfo
        // reports the version value as installed, and one prefixed with that value. Example: a
        // value v that is not installed reports all_install_click, then v_install_click.
        if (info != null && !TextUtils.isEmpty(info.getVersion())) {
            String reportMsg;
            if (!AppInfo.isInstalled(Browser
                    .getApplication(), info.getVersion())) {
                reportMsg = info.getVersion() + "_install_click";
                StatsReporter.report("all_install_click");
            } else {
                reportMsg = info.getVersion() + "_earnl_click";
                StatsReporter.report("all_earn_click");
            }
            StatsReporter.report(reportMsg);
        }
    }
}
