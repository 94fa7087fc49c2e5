package com.veltetor.starunion.taskcenter;

import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.planet.PlanetSdkManager;

public class TaskCenterSync {

    /**
     * Logs the Planet SDK in with the browser account's token when the account is logged in and
     * the SDK is not. It does nothing while restricted is set and never logs the SDK out.
     */
    public static void sync() {
        if (PlanetSdkManager.restricted) {
            return;
        }
        if (AccountManager.getInstance().isLogined()
                && !PlanetSdkManager.getInstance().isLogin()) {
            String accessToken = AccountManager.getInstance().getUserCookie();
            String accountId = AccountManager.getInstance().getUid();
            PlanetSdkManager.getInstance().login(Browser.getApplication(), accountId,
                    accessToken, false);
        }
    }
}
