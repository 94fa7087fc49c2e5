package com.zendevan.library1.model;

/**
 * A plain reply of the account server: its code, its message, its data as text and the cookie
 * the reply set.
 */
public class Response2345 {
    public int code = -1;
    public String msg;
    public String data;
    public String Set_Cookie;

    @Override
    public String toString() {
        return "Response2345{code=" + code + ", msg=" + msg + "}";
    }
}
