package com.veltetor.starunion.reward;

import com.veltetor.starunion.reward.model.StarTaskBean;

/**
 * Listener of the hourly gold claim, in the words of its outcomes.
 */
public class RewardTaskRequester {

    public interface Callback extends TaskRewardReporter.ResultListener {
        void onStart();

        /** Sub-code 10007: this hour's gold was already taken. */
        void onAlreadyReceived(StarTaskBean data);

        /** Sub-code 10010: today's limit is reached. */
        void onLimitReached(StarTaskBean data);

        void onNotLogin(StarTaskBean data);

        /** Frozen or cheating accounts. */
        void onRiskControl(StarTaskBean data);

        void onTaskNotOpen(StarTaskBean data);

        /** Sub-code 10019. */
        void onTaskExpired(StarTaskBean data);

        /** A missing reply counts as a success without a bean, which hides the badge. */
        @Override
        default void onEmptyResult() {
            onSuccess(null);
        }

        @Override
        default void onFrozen(StarTaskBean bean) {
            onRiskControl(bean);
        }

        @Override
        default void onSubCode10007(StarTaskBean bean) {
            onAlreadyReceived(bean);
        }

        @Override
        default void onSubCode10010(StarTaskBean bean) {
            onLimitReached(bean);
        }

        @Override
        default void onCheat(StarTaskBean bean) {
            onRiskControl(bean);
        }

        @Override
        default void onTimeCheckFail(StarTaskBean bean) {
            onOtherFailure(bean);
        }

        @Override
        default void onSubCode10019(StarTaskBean bean) {
            onTaskExpired(bean);
        }
    }
}
