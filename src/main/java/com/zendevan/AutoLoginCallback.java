/*
 * Told whether auto login worked; on failure, user and cookie are null.
 */
package com.zendevan;

import com.zendevan.library1.model.User;

public interface AutoLoginCallback {
    void autoLoginResult(boolean success, User user, String cookie);
}
