package com.zendevan.library1.model;

/**
 * Reply of the union login and login config requests: the data is an encrypted cookie or a JSON
 * config text.
 */
public class LoginDataModel {
    public int code = -1;
    public String msg;
    public String data;

    @Override
    public String toString() {
        return "LoginDataModel{code=" + code + ", msg=" + msg + "}";
    }
}
