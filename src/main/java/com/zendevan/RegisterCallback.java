/*
 * Receives a registration result: a success flag and a cookie.
 */
package com.zendevan;

public interface RegisterCallback {
    void onRegisterResult(boolean success, String cookie);
}
