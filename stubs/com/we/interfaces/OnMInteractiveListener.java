// Stand-in for the ads SDK's listener of actions it asks the host app for, e.g. "action_login" (com.we,
// not served by any registry).
package com.we.interfaces;

public interface OnMInteractiveListener {

    void onInteractive(String action);
}
