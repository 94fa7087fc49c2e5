/*
 * Holds process-wide static settings (channel ids, a pass id and two boolean flags) that callers
 * set and read through static accessors. It also offers one reflective call into a class loaded
 * through PluginModel.
 */
package com.we.config;

import com.mobile2345.ads.core.PluginModel;
import com.mobile2345.ads.utils.Base64Utils;

import java.lang.reflect.Method;

public class BusinessConfig {
    /**
     * Both constants are Base64 text that Base64Utils decodes at call time, one into a method name
     * and one into a class name.
     */
    private static final String DESTROY_METHOD = "ZGVzdHJveUFjdGl2aXR5";
    private static final String INVOKEIMPL_NAME = "Y29tLm1vYmlsZTIzNDUuYWRzLmxvYWRlci50cmFuc2Zlci5JbnZva2VBcGk=";
    private static String sChannelId;
    /**
     * Both flags start true until a setter changes them, and nothing in this class reads them.
     */
    private static boolean sLiveTaskState = true;
    private static boolean sLockNewsState = true;
    /**
     * Starts as an empty string, unlike sChannelId, which stays null until setChannelId runs.
     */
    private static String sPassId = "";
    private static String sUmengChannel = "";

    // Calls a static no-arg method on a class loaded from the ads plugin, both named by encoded strings.
    public static void destroyActivity() {
        try {
            Class cls = PluginModel.get().loadPluginClass(Base64Utils.decode(INVOKEIMPL_NAME));
            Method declaredMethod = cls.getDeclaredMethod(Base64Utils.decode(DESTROY_METHOD), new Class[0]);
            // Lets the call succeed even if the looked-up method is not public.
            declaredMethod.setAccessible(true);
            // The receiver is null because the method is invoked as static, and no arguments are
            // passed.
            declaredMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getChannelId() {
        return sChannelId;
    }

    public static String getsPassId() {
        return sPassId;
    }

    public static void setChannelId(String channelId) {
        sChannelId = channelId;
    }

    public static void setLiveTaskState(boolean liveTaskState) {
        sLiveTaskState = liveTaskState;
    }

    public static void setLockNewsState(boolean lockNewsState) {
        sLockNewsState = lockNewsState;
    }

    public static void setPassId(String passId) {
        sPassId = passId;
    }

    public static void setUmengChannel(String umengChannel) {
        sUmengChannel = umengChannel;
    }
}
