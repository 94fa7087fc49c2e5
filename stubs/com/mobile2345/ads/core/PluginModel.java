// Stand-in for the mobile2345 ads SDK's plugin loader (not served by any registry). The ad plugin is
// never loaded here, so no plugin class can be found.
package com.mobile2345.ads.core;

public class PluginModel {

    private static final PluginModel INSTANCE = new PluginModel();

    public static PluginModel get() {
        return INSTANCE;
    }

    public Class loadPluginClass(String className) throws ClassNotFoundException {
        throw new ClassNotFoundException(className + ": no ad plugin is loaded");
    }
}
