package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * Answer of a bridge method, sent to the page as JSON: a status code and an optional message.
 */
public class BaseBridgeBean implements INoProGuard {
    public int code;
    public String msg;
}
