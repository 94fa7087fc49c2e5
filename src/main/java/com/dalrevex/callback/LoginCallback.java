package com.dalrevex.callback;

/**
 * A silent union login, which first tells that it started.
 */
public interface LoginCallback extends LoginCallback2 {
    void onLoginInBackgroundStart();
}
