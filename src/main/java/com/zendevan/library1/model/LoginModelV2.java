package com.zendevan.library1.model;

/**
 * Reply of a login or code request. loginType 1 is a normal login and 2 a login that registered
 * the account.
 */
public class LoginModelV2 {
    public int code = -1;
    public String msg;
    public String cookie;
    public int loginType;
    public String sessionId;

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "LoginModelV2{code=" + code + ", msg=" + msg + ", loginType=" + loginType + "}";
    }
}
