package com.veltetor.starunion.reward;

import com.lzy.okgo.model.Response;
import com.veltetor.starunion.reward.model.StarTaskBean;

/**
 * What TaskRewardCallback reports about a finished task submit.
 */
public class TaskRewardReporter {

    public interface ResultListener {
        /** The reply or its body was missing. */
        void onEmptyResult();

        /** Sub-code 10000: the reward was granted. */
        void onSuccess(StarTaskBean bean);

        /** The account's tasks are frozen (freeze 2 or sub-code 10016). */
        void onFrozen(StarTaskBean bean);

        void onSubCode10007(StarTaskBean bean);

        void onSubCode10010(StarTaskBean bean);

        /** Sub-code 10011. */
        void onCheat(StarTaskBean bean);

        /** Sub-code 10004. */
        void onTimeCheckFail(StarTaskBean bean);

        void onSubCode10019(StarTaskBean bean);

        void onOtherFailure(StarTaskBean bean);

        void onError(Response<StarTaskBean> response);

        void onFinish();
    }
}
