/*
 * Lazily creates one shared Observable that reads the unread-reply flag from preferences and tells
 * observers only when that flag is true.
 */
package com.veltetor.update;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.Observable;

/**
 * 意见反馈新回复提示。是否有未读回复记在偏好 feedback_unread_reply 中；检查时通知观察者刷新红点
 */
public class FeedBackHintManager extends Observable {
    private static FeedBackHintManager instance;

    private FeedBackHintManager() {
    }

    public static synchronized FeedBackHintManager getInstance() {
        if (instance == null) {
            instance = new FeedBackHintManager();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            // Observers are removed before the instance is dropped, so the next getInstance starts
            // with none.
            instance.deleteObservers();
        }
        instance = null;
    }

    public boolean hasNewFeedback() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "feedback_unread_reply", false);
    }

    /**
     * Lets the observers show the red point when an unread reply is recorded.
     */
    public void checkUnreadReply() {
        if (hasNewFeedback()) {
            // setChanged is required, because without it notifyObservers sends nothing; nothing
            // here clears the flag.
            setChanged();
            notifyObservers();
        }
    }
}
