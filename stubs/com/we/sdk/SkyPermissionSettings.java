// Stand-in for the ads SDK's permission settings (com.we, not served by any registry): keeps what the
// app says it may use.
package com.we.sdk;

public class SkyPermissionSettings {

    private static volatile boolean appList;
    private static volatile boolean storage;
    private static volatile boolean readDeviceId;

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceId = allowed;
    }
}
