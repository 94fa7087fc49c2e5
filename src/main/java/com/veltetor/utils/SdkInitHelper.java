package com.veltetor.utils;

import android.app.Application;

import com.veltetor.base.utils.AppInfo;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics SDK fully once the user has consented; before that only its pre-init
 * (Browser.initTj) runs.
 */
public class SdkInitHelper {

    public static void init(Application application) {
        String appKey = AppInfo.getMetaData(application, "UMENG_APPKEY");
        String channel = AppInfo.getChannel(application);
        UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
