/*
 * Listener with a single no-argument method, onNoLoginToSee.
 */
package com.zendevan;

public interface NoLoginToSeeCallback {
    void onNoLoginToSee();
}
