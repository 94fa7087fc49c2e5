package com.teltetec.pluginsdk.plugin;

import android.content.Context;

import com.veltetor.Browser;

/**
 * The host side of the plug-in SDK: what a plug-in's services need from the app that runs them,
 * here the application context.
 */
public class PluginHost {
    private static final PluginHost INSTANCE = new PluginHost();

    public static PluginHost getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return Browser.getApplication();
    }
}
