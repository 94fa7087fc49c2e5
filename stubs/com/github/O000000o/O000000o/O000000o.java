// Stand-in for an obfuscated utility SDK's entry (not served by any registry), set up by Browser.initCommon
// as O000000o(application, config).O00000Oo(). It keeps the application and the configuration it is
// handed and whether it was started; it does nothing else.
package com.github.O000000o.O000000o;

import android.app.Application;

public class O000000o {

    private static O000000o instance;

    private final Application application;
    private final O00000Oo config;
    private boolean started;

    private O000000o(Application application, O00000Oo config) {
        this.application = application;
        this.config = config;
    }

    public static O000000o O000000o(Application application, O00000Oo config) {
        instance = new O000000o(application, config);
        return instance;
    }

    /** Starts the SDK. */
    public void O00000Oo() {
        started = true;
    }
}
