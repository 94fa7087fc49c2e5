/*
 * Process-wide holder of the current task center response. A loaded bean is first checked by
 * validateTaskList, which also prunes bad task entries. It is then cached through setListBean,
 * which indexes common task ids into dedicated slots for getTaskById. Reward results and freeze
 * changes are written directly into the cached task and league objects. Listeners are held by weak
 * reference and told about loads, refreshes, freeze changes and progress; load and refresh
 * notifications clear the cached data before the callbacks run.
 */
package com.veltetor.starunion.taskcenter;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.starunion.reward.model.StarTaskBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StarTaskCenterManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile StarTaskCenterManager instance;

    private StarTaskCenterListBean listBean;

    /**
     * Shortcut slots into the cached task list. classifyTasks fills the ones it knows and
     * clearTaskData resets them, so each is either null or an entry of listBean.
     */
    private StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskOne,taskTwo,lastTask,extraTask,taskSix,checkTask,taskEleven,taskEight,spareTask,taskTwentyTwo,taskTwentySeven,taskThirteen,taskTwentyFive;

    private String pendingUrl;

    /**
     * Weak references let listeners be collected without unregistering. Cleared references stay in
     * the list and are skipped when notifying.
     */
    private final List<WeakReference<TaskCenterListener>> listeners = new ArrayList<>();

    private StarTaskCenterManager() {}

    public static StarTaskCenterManager getInstance() {
        if (instance == null) {
            synchronized (StarTaskCenterManager.class) {
                if (instance == null) {
                    instance = new StarTaskCenterManager();
                }
            }
        }
        return instance;
    }
    /**
     * Every slot is reset before the scan, so ids missing from a new list do not keep pointing at
     * tasks of an old one. With duplicate ids the later entry wins here, while findTaskById
     * returns the first.
     */
    private void classifyTasks(){
        taskOne = null ;
        taskTwo = null ;
        taskEleven = null ;
        lastTask = null ;
        extraTask = null ;
        taskSix = null ;
        checkTask = null ;
        taskEight = null ;
        spareTask = null ;
        taskTwentyTwo = null ;
        taskTwentySeven = null ;
        taskTwentyFive = null ;
        taskThirteen = null ;
        List<StarTaskCenterListBean.StarTaskCenterListData.TaskInfo> taskInfoList = getTaskList();
        if(taskInfoList !=null ){
            for(StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo : taskInfoList){
                if(1 == taskInfo.taskId){
                    taskOne = taskInfo ;
                }else if(2 == taskInfo.taskId){
                    taskTwo = taskInfo ;
                }else if(6 == taskInfo.taskId){
                    taskSix = taskInfo ;
                } else if (8 == taskInfo.taskId) {
                    taskEight = taskInfo ;
                } else if (11 == taskInfo.taskId) {
                    taskEleven = taskInfo ;
                } else if (13 == taskInfo.taskId) {
                    taskThirteen = taskInfo ;
                } else if (22 == taskInfo.taskId ){
                    taskTwentyTwo = taskInfo ;
                }else if (27 == taskInfo.taskId){
                    taskTwentySeven = taskInfo ;
                }else if(25 == taskInfo.taskId){
                    taskTwentyFive = taskInfo ;
                }
            }
        }
    }

    /**
     * The bean must be stored before classifyTasks runs, because classifyTasks reads it back
     * through getTaskList. Passing null empties all slots.
     */
    void setListBean(StarTaskCenterListBean listBean) {
        this.listBean = listBean;
        classifyTasks();
    }

    void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    /**
     * 验证任务列表合法性
     *
     * @return 是否合法
     */
    public boolean validateTaskList(StarTaskCenterListBean listBean, String responseContent) {
        // A null bean or a zero status fails at once and the list is left untouched. Both cases
        // are reported, and the second also sends the raw response text.
        if (listBean == null || listBean.status == 0) {
            if (listBean == null) {
                StatsReporter.report("task_list_error_stat_list_null");
            } else {
                StatsReporter.report("task_list_error_stat--" + listBean.status);
            }
            com.veltetor.stats.StatsReporter.reportTaskCenterErrorContent(listBean != null ? listBean.status : -1,
                    responseContent);
            return false;
        }

        // Any code other than 10000, including the -1 default, is rejected before the list is
        // examined.
        if (listBean.code != 10000 || listBean.data == null) {
            StatsReporter.report("task_list_error_subcode_nodata--" + listBean.code);
            return false;
        }

        // Filters the list in place through the iterator, so the caller's bean loses the removed
        // entries. A kept entry needs a non-negative isFinished, taskId and taskType, a non-empty
        // title and button name, and a non-negative maxTimes and finishedTimes.
        if (listBean.data.taskList != null) {
            for (Iterator<StarTaskCenterListBean.StarTaskCenterListData.TaskInfo> iterator = listBean.data.taskList
                    .iterator(); iterator
                    .hasNext(); ) {
                StarTaskCenterListBean.StarTaskCenterListData.TaskInfo info = iterator.next();
                if (info == null) {
                    iterator.remove();
                    continue;
                }
                if (info.isFinished < 0
                        || info.taskId < 0
                        || info.taskType < 0) {
                    iterator.remove();
                    continue;
                }
                if (!TextUtils.isEmpty(info.buttonName) && !TextUtils.isEmpty(info.title)) {
                    if (info.maxTimes < 0 || info.finishedTimes < 0) {
                        iterator.remove();
                        continue;
                    }
                    // Task 4 is kept only when UserCenterManager.isPlanetLightInstalled() and the
                    // account login check both pass; otherwise it is dropped even though its
                    // fields are valid.
                    if (info.taskId == 4) {
                        if (!UserCenterManager.isPlanetLightInstalled() || !AccountManager
                                .getInstance().isLogined()) {
                            iterator.remove();
                        }
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        // Checked after filtering, so a list whose entries were all removed fails here too.
        if (listBean.data.taskList == null || listBean.data.taskList.size() == 0) {
            StatsReporter.report("task_list_error_nolist");
            return false;
        }

        // Runs only for lists that passed, normalising each non-null moreTimes string in place.
        if (listBean.data.checkInfo != null) {
            for (StarTaskCenterListBean.StarTaskCenterListData.CheckInfo info : listBean.data.checkInfo) {
                if (info != null) {
                    info.moreTimes = IntParser.normalize(info.moreTimes);
                }
            }
        }

        // Validation does not cache the bean; the getters see it only after setListBean.
        return true;
    }

    /**
     * 获取任务列表
     *
     * @return 任务列表
     */
    public List<StarTaskCenterListBean.StarTaskCenterListData.TaskInfo> getTaskList() {
        // Returns null before a bean is set and after clearTaskData.
        if (listBean != null && listBean.data != null) {
            return listBean.data.taskList;
        }
        return null;
    }

    public StarTaskCenterListBean.StarTaskCenterListData.StarLeagueInfo getStarLeagueInfo() {
        if (listBean != null && listBean.data != null) {
            return listBean.data.starLeagueInfo;
        }
        return null;
    }
    public StarTaskCenterListBean.StarTaskCenterListData.TaskInfo getExtraTask() {
        return extraTask;
    }
    /**
     * An id with a slot returns it without scanning. Any other id falls back to the linear search
     * in findTaskById, including 22, whose slot classifyTasks also fills.
     */
    public StarTaskCenterListBean.StarTaskCenterListData.TaskInfo getTaskById(int taskId) {
        if(taskId == 1){
            return taskOne;
        } else if(taskId == 2){
            return taskTwo;
        } else if(taskId == 6){
            return taskSix;
        } else if(taskId == 8){
            return taskEight;
        } else if(taskId == 11){
            return taskEleven;
        } else if (taskId == 13){
            return taskThirteen;
        } else if (taskId == 27){
            return taskTwentySeven;
        } else if (taskId == 25){
            return taskTwentyFive;
        }else{
            return findTaskById(taskId);
        }
    }

    /**
     * 查找某一任务信息
     *
     * @param taskId 任务ID
     * @return 任务信息
     */
    public StarTaskCenterListBean.StarTaskCenterListData.TaskInfo findTaskById(int taskId) {
        List<StarTaskCenterListBean.StarTaskCenterListData.TaskInfo> taskList = getTaskList();
        if (taskList == null || taskList.isEmpty()) {
            return null;
        }
        // Returns the first entry with the id and skips null entries.
        for (StarTaskCenterListBean.StarTaskCenterListData.TaskInfo info : taskList) {
            if (info != null && info.taskId == taskId) {
                return info;
            }
        }
        return null;
    }

    public StarTaskCenterListBean.StarTaskCenterListData.TaskInfo.RuleInfo getRuleInfo(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo = getTaskById(taskId);
        if (taskInfo != null) {
            return taskInfo.rules;
        }
        return null;
    }

    /**
     * Only a freeze value of 2 counts. With no league info, such as after clearTaskData, the user
     * is reported as not frozen.
     */
    public boolean isFrozen() {
        StarTaskCenterListBean.StarTaskCenterListData.StarLeagueInfo info = getStarLeagueInfo();
        return info != null && info.freeze == 2;
    }

    /**
     * Does nothing when no league info is cached, so SdkNewsHelper is not updated either. For the
     * same state, the value stored here differs from the value sent: frozen stores 2 and sends 1.
     */
    public void setFrozen(boolean frozen) {
        StarTaskCenterListBean.StarTaskCenterListData.StarLeagueInfo info = getStarLeagueInfo();
        if (info != null) {
            if (frozen) {
                info.freeze = 2;
                SdkNewsHelper.updateFreezeState(1);
            } else {
                info.freeze = 1;
                SdkNewsHelper.updateFreezeState(2);
            }
        }
    }
    /**
     * Looks up the task through getTaskById and copies the reward's completion state into it.
     * Example: task 1 has isFinished 0 and finishedDay 3, and a reward arrives with isFinished 1;
     * finishedDay becomes 4, then isFinished is set to 1. A second identical reward leaves
     * finishedDay at 4 because isFinished is no longer 0.
     */
    public void applyReward(StarTaskBean.RewardBean rewardBean) {
        if (rewardBean == null) {
            return;
        }
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo info = getTaskById(rewardBean.taskId);
        if(info != null){
            if (rewardBean.taskId == 1 && info.isFinished == 0 && rewardBean.isFinished == 1) {
                info.finishedDay = info.finishedDay + 1;
            }
            info.isFinished = rewardBean.isFinished;
            info.finishedTimes = rewardBean.finishedTimes;
            // The freeze state is applied only when the task was found, so an unknown task id
            // changes nothing.
            setFrozen(rewardBean.freeze == 2);
        }
    }

    /**
     * Only touches the cached slot; with no list loaded it does nothing.
     */
    public void markFirstTaskFinished() {
        if(taskOne != null){
            taskOne.isFinished = 1;
        }
    }

    public void addListener(TaskCenterListener listener) {
        if (listener == null) {
            return;
        }
        // Compares by identity, so adding the same listener twice keeps one entry.
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            if (listenerRef.get() == listener) {
                return;
            }
        }
        WeakReference<TaskCenterListener> listenerRef = new WeakReference<>(listener);
        listeners.add(listenerRef);
    }

    public void removeListener(TaskCenterListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            if (listenerRef.get() == listener) {
                // Breaking right after the remove keeps the for-each from continuing over a
                // modified list, which would throw ConcurrentModificationException.
                listeners.remove(listenerRef);
                break;
            }
        }
    }

    void notifyFrozenChanged(){
        // Callbacks run on the caller's thread. A callback that adds or removes a listener would
        // change the list mid-loop and throw ConcurrentModificationException.
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            TaskCenterListener listener = listenerRef.get();
            if (listener != null) {
                listener.onFrozenChanged();
            }
        }
    }
    void notifyTasksLoaded() {
        // Cached data is cleared before listeners run. During onTasksLoaded, getTaskList,
        // getStarLeagueInfo and getTaskById therefore return null until setListBean is called
        // again.
        clearTaskData();
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            TaskCenterListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTasksLoaded();
            }
        }
    }

    public void notifyTasksRefreshed() {
        // Clears the cache the same way as notifyTasksLoaded, so refresh listeners also see an
        // empty manager.
        clearTaskData();
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            TaskCenterListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTasksRefreshed();
            }
        }
    }

    public void notifyTaskProgressChanged() {
        for (WeakReference<TaskCenterListener> listenerRef : listeners) {
            TaskCenterListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskProgressChanged();
            }
        }
    }

    /**
     * Drops the bean and every task slot; afterwards the hasTask checks and isFrozen return false.
     */
    public void clearTaskData() {
        listBean = null;
        lastTask = null;
        taskOne = null;
        taskEleven = null;
        taskTwo = null;
        extraTask = null;
        taskSix = null;
        checkTask = null;
        taskEight = null;
        taskTwentySeven = null;
        taskTwentyFive = null;
        taskThirteen = null;
        spareTask = null;
        taskTwentyTwo = null;
    }

    public boolean isUserStateOn() {
        // Reads a stored boolean that defaults to false, so it reads false after clearUserState
        // removes the key.
        return PreferenceUtils.getBoolean(Browser.getApplication(),
                "key_sp_user_state",false);
    }

    public void clearUserState() {
        PreferenceUtils.remove(Browser.getApplication(),
                "key_sp_user_state");
    }

    /**
     * Reflects the slot filled by classifyTasks. It is false until a list containing task 11 is
     * set, and again after clearTaskData.
     */
    public boolean hasTaskEleven() {
        return taskEleven != null;
    }

    public boolean hasTaskTwentyFive(){
        return taskTwentyFive != null;
    }
}
