package com.zendevan;

/**
 * Receives whether a password change succeeded, as a single flag.
 */
public interface ChangePasswordCallback {
    void onPasswordChanged(boolean success);
}
