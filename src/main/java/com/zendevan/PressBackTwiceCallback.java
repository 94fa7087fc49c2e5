/*
 * Listener with a single no-argument method, onPressBackTwice.
 */
package com.zendevan;

public interface PressBackTwiceCallback {
    void onPressBackTwice();
}
