package com.dalrevex.callback;

import com.zendevan.library1.model.User;

/**
 * Result of a union (sibling-app) login.
 */
public interface LoginCallback2 {
    void onSuccess(String authCode, User user);

    void onError();

    void onTimeOut();
}
