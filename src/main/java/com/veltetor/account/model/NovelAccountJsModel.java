/*
 * Holds the novel reader's account state in public fields, each with a setter that only assigns
 * it, so callers may write through either.
 */
package com.veltetor.account.model;

import com.veltetor.base.model.INoProGuard;

/**
 * The novel reader's account in the form its pages read.
 */
public class NovelAccountJsModel implements INoProGuard {
    /**
     * Null until setUser runs; nothing here creates it.
     */
    public NovelAccountUserModel user;
    public boolean ok;
    public String token;
    public boolean bindMobile;
    public boolean isNew;
    public boolean isWeixinNew;
    public boolean register;
    public boolean show;

    public void setUser(NovelAccountUserModel user) {
        this.user = user;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setIsWeixinNew(boolean isWeixinNew) {
        this.isWeixinNew = isWeixinNew;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
