/*
 * Receives whether an avatar upload worked and the resulting URL.
 */
package com.zendevan;

public interface UploadAvatorCallback {
    void uploadAvatorResult(boolean success, String url);
}
