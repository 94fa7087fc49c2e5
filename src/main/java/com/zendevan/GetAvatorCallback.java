package com.zendevan;

/**
 * Receives whether the avatar fetch worked and the URL, empty or null on failure.
 */
public interface GetAvatorCallback {
    void getAvatorResult(boolean success, String url);
}
