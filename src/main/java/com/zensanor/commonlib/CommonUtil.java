package com.zensanor.commonlib;

import android.annotation.SuppressLint;
import android.app.Application;

import com.zensanor.commonlib.utils.SPUtil;

/**
 * Shared state of the common library: the debug flag and the running application.
 */
public class CommonUtil {
    public static boolean DEBUG = false;

    private static Application application;

    /**
     * The running application, looked up from the process's activity thread on first use.
     */
    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        if (application == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                application = (Application) app;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    /**
     * The preferences file SPUtil uses when no name is given.
     */
    public static void setSharedPreferencesName(String name) {
        SPUtil.setDefaultName(name);
    }
}
