// Stand-in for the ads SDK's channel for actions it asks the host app for (com.we, not served by any
// registry). It keeps the registered listeners and the last answer; with no ad service, nothing asks.
package com.we.model;

import com.we.interfaces.OnMInteractiveListener;

import java.util.ArrayList;
import java.util.List;

public class InteractiveModel {

    private static final List<OnMInteractiveListener> listeners = new ArrayList<>();
    private static InteractiveParams lastInfo;

    public static synchronized void registerInteractiveListener(OnMInteractiveListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterInteractiveListener(OnMInteractiveListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void setInteractiveInfo(InteractiveParams params) {
        lastInfo = params;
    }
}
