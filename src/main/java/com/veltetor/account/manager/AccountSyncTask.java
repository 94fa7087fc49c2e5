package com.veltetor.account.manager;

/**
 * Once per login, at the browser's start: refreshes the login cookie when it is more than a
 * week old.
 */
public class AccountSyncTask {

    public void start() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.getSyncFlag()) {
            return;
        }
        accountManager.setSyncFlag(true);
        new AutoLoginManager().checkAndLogin();
    }
}
