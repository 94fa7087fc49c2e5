package com.veltetor.gamepark.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * The user's pass id for the game page: code 200 when logged in, else 400 with an empty id.
 */
public class PublicUserInfoBean implements INoProGuard {
    public int code;
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String passId;
    }
}
