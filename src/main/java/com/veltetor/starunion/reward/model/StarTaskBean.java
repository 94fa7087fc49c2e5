/*
 * Response shape for a single task reward, laid out for fastjson mapping. A status code and a
 * sub-code with its message surround a RewardBean, whose optional PopUp carries picture, jump and
 * ad settings.
 */
package com.veltetor.starunion.reward.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.jump.JumpBean;

public class StarTaskBean implements INoProGuard{

    public int stat;
    public RewardBean data;
    public int subCode;
    public String subMsg;

    public static class RewardBean implements INoProGuard{

        public int isFinished;
        public int taskId;
        public int taskType;
        public int finishedTimes;
        public int hourGoldCoin;
        public int maxTimes;
        public String maxMoreTimes;
        public String moreTimes;
        public int goldCoin;
        public int freeze;
        public int status;
        public int countDown;
        public int remainGold;
        public String tipsDesc;
        public String popUpDesc;
        public String activityTips;
        /**
         * Null when the response has no popUp object.
         */
        public PopUp popUp;

        public static class PopUp implements INoProGuard{

            @JSONField(name = "buttonPic")
            public String buttonPic;
            /**
             * Maps the JSON key jump onto jumpBean. The other annotated fields already share their
             * key names, and unannotated fields map by field name.
             */
            @JSONField(name = "jump")
            public JumpBean jumpBean;
            public String mainId;
            @JSONField(name = "pic")
            public String pic;
            public String subId;
            //--------------------------------
            //广告背景图片url 广告数 广告停留时间
            public String adBackgroudUrl;
            public int adNum;
            public String adTimeOut;
        }
    }
}
