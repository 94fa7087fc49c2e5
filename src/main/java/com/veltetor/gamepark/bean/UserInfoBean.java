package com.veltetor.gamepark.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * Login state for the game page: code 200 with the cookie, or 400.
 */
public class UserInfoBean implements INoProGuard {
    public int code;
    public String cookie;
}
