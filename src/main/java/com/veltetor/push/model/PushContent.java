package com.veltetor.push.model;

import com.veltetor.base.model.INoProGuard;

/**
 * A pass-through push message: the two title lines, the landing url opened on a tap, and an
 * optional picture with its md5.
 */
public class PushContent implements INoProGuard {
    public String localId;
    public String priTitle;
    public String secTitle;
    public String landUrl;
    public String img;
    public String imgMd5;
}
