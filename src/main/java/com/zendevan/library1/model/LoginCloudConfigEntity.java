/*
 * Holds the login config as the server's raw values, the login types as names and the switches as
 * ints, and converts them when read: the names into UcLoginType values and each switch into a
 * boolean that is true only for 1. localSaveTimeStamp starts at -1 until it is set.
 */
package com.zendevan.library1.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Login settings pulled from the account server and cached as JSON under "loginConfig".
 */
public class LoginCloudConfigEntity {
    private List<String> loginType;
    private int needShanyan;
    private int unionLogin;
    private int quietLogin;
    private int protocolStatus;
    private long refreshTime;
    private String unionLoginConfig;
    private long localSaveTimeStamp = -1;

    public List<Enum<UcLoginType>> getLoginType() {
        // Always returns a new list, empty when no names came. Each name matches a constant by its
        // name or its type name, ignoring case, so "WX" and "weixin" both give WX; unknown names
        // are skipped and a repeated name gives a repeated entry.
        List<Enum<UcLoginType>> types = new ArrayList<>();
        if (loginType != null) {
            for (String name : loginType) {
                for (UcLoginType type : UcLoginType.values()) {
                    if (type.name().equalsIgnoreCase(name) || type.getTypeName().equalsIgnoreCase(name)) {
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

    public boolean isNeedShanyan() {
        // Only 1 enables; 0, 2 or any other value reads as false.
        return needShanyan == 1;
    }

    public boolean unionLoginEnable() {
        return unionLogin == 1;
    }

    public boolean isQuietLogin() {
        return quietLogin == 1;
    }

    public boolean isProtocolStatus() {
        return protocolStatus == 1;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public String getUnionLoginConfig() {
        return unionLoginConfig;
    }

    public long getLocalSaveTimeStamp() {
        return localSaveTimeStamp;
    }

    public void setLocalSaveTimeStamp(long localSaveTimeStamp) {
        this.localSaveTimeStamp = localSaveTimeStamp;
    }

    @Override
    public String toString() {
        return "LoginCloudConfigEntity{loginType=" + loginType + ", needShanyan=" + needShanyan
                + ", unionLogin=" + unionLogin + ", quietLogin=" + quietLogin + ", refreshTime=" + refreshTime + "}";
    }
}
