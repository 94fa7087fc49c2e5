// Stand-in for the ads SDK's reward-video listener (com.we, not served by any registry).
package com.we.model.rewardvideo;

public interface IRewardVideoListener {

    void onAdFail();

    void onAdSuccess();

    void onVideoAdStartPlay();

    void onVideoAdFinish();

    void onAdClick();

    void onAdClose();
}
