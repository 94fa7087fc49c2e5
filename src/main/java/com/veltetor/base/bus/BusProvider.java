package com.veltetor.base.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Hands out the app's one Otto bus. Events are also posted from worker threads
 * (hot words refresh, QR image decode), so the bus takes posts from any thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
