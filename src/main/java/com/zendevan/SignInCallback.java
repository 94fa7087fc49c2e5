/*
 * Receives the signed-in user together with a cookie string.
 */
package com.zendevan;

import com.zendevan.library1.model.User;

public interface SignInCallback {
    void onSignIn(User user, String cookie);
}
