/*
 * Callback pair that receives a registration ID string and an alias string.
 */
package com.veltetor.compats;

public interface PushIdListener {
    void onTokenReceived(String registrationID);
    void onAliasReceived(String alias);
}
