/*
 * Adapts the task center H5 page to native task handling: the bridge impl calls into it to claim
 * rewards, start install tasks, load or refresh the task list and react to event codes. Claims are
 * passed on to a second class of the same simple name in the taskcenter package, kept in
 * taskCenter, which is why that type is written fully qualified. Results and liveness checks go
 * through the TaskCenterViewCallback, and several entry points return early once isAlive reports
 * false.
 */
package com.veltetor.starunion.taskcenterh5;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.compats.plugin.PluginInfo;
import com.veltetor.compats.plugin.PluginParams;
import com.veltetor.jsbridge.BaseBridgeWebViewFragment;
import com.veltetor.jsbridge.FragmentBridge;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.TaskCenterSync;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心界面，星联盟UI适配桥接类
 */

public class TaskCenterViewBridge extends FragmentBridge {
    private TaskCenterViewCallback viewCallback;
    private com.veltetor.starunion.taskcenter.TaskCenterViewBridge taskCenter;
    private Activity activity;
    /**
     * Stays null until loadTasks runs without a planet SDK login; startTask and refreshTasks read
     * it.
     */
    private List<PluginInfo> taskList;

    public TaskCenterViewBridge(BaseBridgeWebViewFragment fragment, @NonNull Activity activity,
                                TaskCenterViewCallback viewCallback) {
        super(fragment);
        // Checked despite @NonNull, since the annotation does not stop a null at run time; a null
        // activity or callback fails construction at once.
        if (activity == null || viewCallback == null) {
            throw new IllegalArgumentException("Invalid TaskCenterViewBridge param");
        }
        this.activity = activity;
        this.viewCallback = viewCallback;
        taskCenter = new com.veltetor.starunion.taskcenter.TaskCenterViewBridge(this.activity);
    }

    /**
     * 领取任务奖励
     *
     * @param taskId    任务唯一标识
     * @param jumpUrl   跳转链接，可无
     */
    public void claimReward(int taskId, String jumpUrl) {
        if (!viewCallback.isAlive() || taskCenter == null) {
            return;
        }

        // Without an account login the claim is not forwarded and only a message is shown.
        if (!AccountManager.getInstance().isLogined()) {
            viewCallback.showMessage("");
        } else {
            taskCenter.handleTaskClick(taskId, jumpUrl);
        }
    }

    /**
     * 开始安装任务
     *
     * @param taskUniqueTag 任务唯一标识
     * @param packageName   包名
     * @param taskType      任务类型
     */
    public void startTask(String taskUniqueTag, String packageName, int taskType) {
        // A null or empty taskList makes the call a no-op.
        if (CollectionUtils.isEmpty(taskList)) {
            return;
        }
        if (!TextUtils.isEmpty(taskUniqueTag)) {
            // Only the first entry whose plugin id equals the tag is attached and reported, both
            // as an install click and as a task click.
            for (PluginInfo pluginInfo : taskList) {
                if (pluginInfo != null && TextUtils.equals(taskUniqueTag, pluginInfo.getPluginId())) {
                    pluginInfo.attach(Browser.getApplication());
                    com.veltetor.starunion.taskcenter.TaskCenterViewBridge.reportInstallClick(pluginInfo);
                    com.veltetor.starunion.taskcenter.TaskCenterViewBridge.reportTaskClick(pluginInfo);
                    break;
                }
            }
        } else {
            // Without a tag, an entry must match both packageName against getVersion and taskType
            // against getIconRes; this path reports only the install click.
            for (PluginInfo pluginInfo : taskList) {
                if (pluginInfo != null && TextUtils.equals(packageName, pluginInfo.getVersion())
                        && taskType == pluginInfo.getIconRes()) {
                    pluginInfo.attach(Browser.getApplication());
                    com.veltetor.starunion.taskcenter.TaskCenterViewBridge.reportInstallClick(pluginInfo);
                    break;
                }
            }
        }
    }

    /**
     * 获取高额任务信息
     */
    public void loadTasks() {
        // Sync runs first, whatever the login state.
        TaskCenterSync.sync();

        if (PlanetSdkManager.getInstance().isLogin()) {
            final WeakReference<TaskCenterViewBridge> bridgeRef =
                    new WeakReference<TaskCenterViewBridge>(this);
            PlanetSdkManager.getInstance().loadTaskList(Browser.getApplication(),
                    new PluginParams() {
                    });
        } else {
            // Not logged in: the list is replaced with a fresh empty one and pushed to the view if
            // it is still alive.
            taskList = new ArrayList<PluginInfo>();
            if (viewCallback.isAlive()) {
                viewCallback.updateTasks(taskList);
            }
        }
    }

    /**
     * 刷新任务列表
     */
    public void refreshTasks() {
        // taskList may still be null here, and then null is what updateTasks receives.
        if (taskList != null) {
            taskList.clear();
        }

        if (viewCallback.isAlive()) {
            viewCallback.updateTasks(taskList);
        }
    }

    /**
     * 客户端任务消息中心反馈，用于完成某些系列动作
     *
     * @param subCode 事件码
     * @param subMsg  附加消息
     */
    public void handleTaskEvent(int subCode, String subMsg) {
        // 10016 and 10007 both mark the first task finished and notify progress; 10016 also
        // freezes the task center before the notify. Other codes, 0 included, are ignored.
        switch (subCode) {
            case 10016:
                StarTaskCenterManager.getInstance().markFirstTaskFinished();
                StarTaskCenterManager.getInstance().setFrozen(true);
                StarTaskCenterManager.getInstance().notifyTaskProgressChanged();
                break;
            case 10007:
                StarTaskCenterManager.getInstance().markFirstTaskFinished();
                StarTaskCenterManager.getInstance().notifyTaskProgressChanged();
                break;
            //进入资讯聚合页面
            case 10000:
                SdkNewsHelper.openNews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        // Showing and hiding both ask the view to load tasks again, as long as it is still alive.
        if (!viewCallback.isAlive()) {
            return;
        }
        viewCallback.loadTasks();
    }

    @Override
    public void onHide() {
        if (!viewCallback.isAlive()) {
            return;
        }
        viewCallback.loadTasks();
    }

    @Override
    public void openH5Url(String url, int usePost) {
        // Drops the navigation once the view is gone, so no page is opened for a dead screen.
        if (!viewCallback.isAlive()) {
            return;
        }
        super.openH5Url(url, usePost);
    }

    @Override
    public void openH5UrlFullscreen(String url, int usePost, int hideTab) {
        if (!viewCallback.isAlive()) {
            return;
        }
        super.openH5UrlFullscreen(url, usePost, hideTab);
    }
}
