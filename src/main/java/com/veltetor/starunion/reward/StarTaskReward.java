package com.veltetor.starunion.reward;

import com.lzy.okgo.model.Response;
import com.veltetor.starunion.reward.model.StarTaskBean;

/**
 * Listener of a task submit in the words of the task kinds; every failing sub-code is handed on
 * as the code task's result, whose bean carries the server's message.
 */
public class StarTaskReward {

    public interface RewardListener extends TaskRewardReporter.ResultListener {
        void onRecordTypeTwo(StarTaskBean taskBean);

        void onRecordTypeEleven(StarTaskBean taskBean);

        void onRecordTypeThirteen(StarTaskBean taskBean);

        void onCodeTask(StarTaskBean taskBean);

        void onTypeEight(StarTaskBean taskBean);

        void onTypeSix(StarTaskBean taskBean);

        /** The task center is switched off or frozen for this account. */
        void onTaskSwitch(StarTaskBean taskBean);

        void onFailure();

        void onDismiss();

        @Override
        default void onEmptyResult() {
            onFailure();
        }

        @Override
        default void onFrozen(StarTaskBean bean) {
            onTaskSwitch(bean);
        }

        @Override
        default void onSubCode10007(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onSubCode10010(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onCheat(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onTimeCheckFail(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onSubCode10019(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onOtherFailure(StarTaskBean bean) {
            onCodeTask(bean);
        }

        @Override
        default void onFinish() {
            onDismiss();
        }
    }
}
