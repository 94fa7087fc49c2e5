/*
 * Carries the user's fields through getters and setters, with the reply's code and msg as public
 * fields; code stays -1 until a reply fills it.
 */
package com.zendevan.library1.model;

/**
 * The signed-in user as the account server describes it.
 */
public class User {
    public int code = -1;
    public String msg;
    private long id;
    private String uid;
    private String username;
    private String name;
    private String phone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // name and phone are left out, so logging a User does not print the phone number.
        return "User{code=" + code + ", id=" + id + ", uid=" + uid + ", username=" + username + "}";
    }
}
