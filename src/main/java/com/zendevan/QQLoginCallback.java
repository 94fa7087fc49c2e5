/*
 * Receives the result of a QQ login as a single success flag.
 */
package com.zendevan;

public interface QQLoginCallback {
    void onQQLoginResult(boolean success);
}
