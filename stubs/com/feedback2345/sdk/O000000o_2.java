// Stand-in for the feedback2345 SDK's settings (not served by any registry), under the obfuscated names
// the app calls: O000000o sets the permission handler, O00000Oo whether the SDK's own entries show.
package com.feedback2345.sdk;

public class O000000o_2 {

    private static volatile O00000Oo_2 permissionHandler;
    private static volatile boolean entriesEnabled;

    public static void O000000o(O00000Oo_2 handler) {
        permissionHandler = handler;
    }

    public static void O00000Oo(boolean enabled) {
        entriesEnabled = enabled;
    }
}
