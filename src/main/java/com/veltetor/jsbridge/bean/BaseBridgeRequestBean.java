package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A call from the app into the page: the page's method name and its data.
 */
public class BaseBridgeRequestBean implements INoProGuard {
    public String method;
    public Object data;
}
