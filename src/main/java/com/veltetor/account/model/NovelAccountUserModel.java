/*
 * Holds the user part of the novel reader's login reply as plain fields, each with a getter and
 * setter. There are no checks or defaults, so strings that are never set stay null. The class
 * carries the INoProGuard marker, so its field names stay as written for the JSON models that read
 * them by name.
 */
package com.veltetor.account.model;

import com.veltetor.base.model.INoProGuard;

/**
 * The novel reader's user.
 */
public class NovelAccountUserModel implements INoProGuard {
    private String id;
    private String nickname;
    private String avatar;
    private String gender;
    /**
     * exp and lv are booleans, so a value that is never set reads as false, the Java default.
     */
    private boolean exp;
    private boolean lv;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean getExp() {
        return exp;
    }

    public void setExp(boolean exp) {
        this.exp = exp;
    }

    public boolean getLv() {
        return lv;
    }

    public void setLv(boolean lv) {
        this.lv = lv;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
