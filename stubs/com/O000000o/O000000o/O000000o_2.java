// Stand-in for an obfuscated SDK's static set-up, called once by Browser.initCommon (not served by any
// registry). It keeps the application it is handed; it does nothing else.
package com.O000000o.O000000o;

import android.app.Application;

public class O000000o_2 {

    private static Application application;

    public static void O00000Oo(Application app) {
        application = app;
    }
}
