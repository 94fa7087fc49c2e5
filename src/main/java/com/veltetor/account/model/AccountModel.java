package com.veltetor.account.model;

import com.veltetor.base.model.INoProGuard;

/**
 * The signed-in account as handed to pages.
 */
public class AccountModel implements INoProGuard {
    public boolean isLogined;
    public String uid;
    public String nickname;
    public String username;
    public String passid;
    public String userpic;
}
