/*
 * Data model for the task center list response: a status, a result code and message, and a data
 * block holding the user's league balance, check-in entries and the task list. Every field is
 * public and mutable. StarTaskCenterManager validates these objects, trims the task list in place,
 * and later writes progress and freeze state straight into them. Key numbers start at -1
 * (DEFAULT_VALUE) so that validation can reject tasks whose values stay negative.
 */
package com.veltetor.starunion.taskcenter;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jump.JumpBean;

import java.util.List;

public class StarTaskCenterListBean implements INoProGuard {

    /**
     * Shared by the outer and nested classes. Any task whose isFinished, taskId or taskType is
     * still below zero is dropped by validateTaskList.
     */
    public final static int DEFAULT_VALUE = -1;
    /**
     * If this stays at 0 the list fails validation, because a status of 0 is treated as an error.
     */
    public int status;
    /**
     * Validation accepts the response only when this equals 10000, so the -1 default always fails
     * that check.
     */
    public int code = DEFAULT_VALUE;  //具体任务接口返回的错误码
    public String msg; //成功或错误信息
    public StarTaskCenterListData data;

    public static class StarTaskCenterListData implements INoProGuard {
        public StarLeagueInfo starLeagueInfo;
        public List<CheckInfo> checkInfo;
        public List<TaskInfo> taskList;

        public static class CheckInfo implements INoProGuard {
            public String title;
            public String goldCoin;
            public String moreTimes;
            public String timesImgUrl;
            public String timesVideoImgUrl;

        }

        public static class H5Script implements INoProGuard {

            public String content;
            public String version;

        }

        public static class TaskInfo implements INoProGuard {
            public static final int FINISHED_TODAY = 1;
            public static final int UNFINISED_TODAY = 0;

            public static final int TASK_DEAL_TYPE_NATIVE = 1;
            public static final int TASK_DEAL_TYPE_JS = 2;

            public static final int TASK_JUMP_TYPE_NORMAL = 0;
            public static final int TASK_JUMP_TYPE_H5 = 1;
            public static final int TASK_JUMP_TYPE_DEEPLINK = 2;
            public static final int TASK_JUMP_TYPE_VOID = 3;
            public static final int TASK_JUMP_TYPE_UPDATE = 7;

            public static class RuleInfo implements INoProGuard {
                public final static int CAN_NOT_REPEAT = 1;
                public final static int CAN_REPEAT = 2;

                /**
                 * A value of -1 here means unset; clickTimes starts at 0 and clickNum at 1
                 * instead.
                 */
                public int isRepeat = -1; //1不可重复 2可重复
                public int remainTime = -1;
                public int scrollRange = -1; //可滑动距离
                public int clickTimes; //可点击次数
                public int from = -1;
                public int maxReadTime = -1;
                public int maxTotalTime = -1;
                public int maxTimes = -1;
                public int readTime = -1; //可阅读时间
                public int scrollTime = -1; //可滑动次数
                public int clickNum = 1; //可点击个数
            }

            public int taskId = DEFAULT_VALUE;
            public int status;
            public String title;
            public int taskType = DEFAULT_VALUE;
            public String buttonName; //按钮名称

            public String desc; //任务描述
            public String imgUrl;
            public String tipsDesc; //页面内嵌tips
            public int maxTimes = DEFAULT_VALUE; //最大完成次数
            /**
             * Compared against FINISHED_TODAY by hasFinished. applyReward overwrites it from the
             * reward result.
             */
            public int isFinished = DEFAULT_VALUE; //当天是否已完成
            public int finishedTimes = DEFAULT_VALUE; //已完成次数
            public int finishedDay = DEFAULT_VALUE;
            public int goldCoin;
            public int countDown;
            public int hourGoldCoin;
            public RuleInfo rules;
            public String popUpDesc; //弹窗描述
            public JumpBean jump;
            public H5Script script;
            public int dealType = TASK_DEAL_TYPE_NATIVE;
            public int jumpType;
            public String detail; //任务介绍
            public String moreTimes; //更多次数提示
            public String examUrl;

            /**
             * True only for FINISHED_TODAY (1); both UNFINISED_TODAY and the -1 default give
             * false.
             */
            public boolean hasFinished() {
                return isFinished == FINISHED_TODAY;
            }
        }

        public static class StarLeagueInfo implements INoProGuard {
            /**
             * StarTaskCenterManager.isFrozen tests this for 2, and setFrozen writes 1 or 2 here.
             */
            public int freeze = DEFAULT_VALUE; //用户是否被冻结 1未冻结 2冻结中
            public int userGold = DEFAULT_VALUE; //用户金币余额
            public String withdrawJumpUrl; //提现界面url
            public int todayGold;
            public String rateDesc; //兑换比例
            public String drawableGold; //可提现现金
            public String withdrawDeeplink; //提现deeplink
            public String newTaskDeeplink; //新手任务跳转
        }

    }

}
