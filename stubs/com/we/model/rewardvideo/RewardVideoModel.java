// Stand-in for the ads SDK's reward-video registry (com.we, not served by any registry): keeps the
// registered listeners; no reward video is ever played here.
package com.we.model.rewardvideo;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoModel {

    private static final List<IRewardVideoListener> listeners = new ArrayList<>();

    public static synchronized void registerRewardVideoListener(IRewardVideoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterRewardVideoListener(IRewardVideoListener listener) {
        listeners.remove(listener);
    }
}
