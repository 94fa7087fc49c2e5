package com.veltetor.gamepark.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * The app's and its patch's versions, as sent to the game page.
 */
public class AppInfoBean implements INoProGuard {
    public int code;
    public int appVersionCode;
    public String appVersionName;
    public String patchVersionCode;
    public String patchVersionName;
}
