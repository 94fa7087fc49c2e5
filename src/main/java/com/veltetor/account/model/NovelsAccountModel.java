/*
 * Holds the login reply in public fields with no accessors; its user part is a
 * NovelAccountUserModel and stays null when the reply has none.
 */
package com.veltetor.account.model;

import com.veltetor.base.model.INoProGuard;

/**
 * The novel reader's login reply.
 */
public class NovelsAccountModel implements INoProGuard {
    public String token;
    public String expire;
    public boolean ok;
    public NovelAccountUserModel user;
}
