package com.dalrevex.callback;

/**
 * The host's name for LoginCallback.
 */
public interface LoginInBackgroundListener extends LoginCallback {
}
