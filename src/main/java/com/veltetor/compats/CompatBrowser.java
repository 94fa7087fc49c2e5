/*
 * Holds one process-wide Application and one CompatBrowser in static fields that the static
 * getters return; both are null until something assigns them.
 */
package com.veltetor.compats;

import android.app.Application;

import com.veltetor.base.model.INoProGuard;

public abstract class CompatBrowser implements INoProGuard {

    protected static Application sApplication;

    protected static CompatBrowser sCompatBrowser;

    public static Application getApplication() {
        return sApplication;
    }

    public static CompatBrowser getInstance() {
        return sCompatBrowser;
    }

    public abstract PlayerSoLoader getPlayerSoLoader();

}
