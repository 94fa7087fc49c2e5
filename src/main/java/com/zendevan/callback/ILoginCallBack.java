package com.zendevan.callback;

import com.zendevan.library1.model.User;

/**
 * What the host hears from the login pages. loginType: 2 code, 3 password, 4 WeChat, 5 other third
 * party, 6 one-tap.
 */
public abstract class ILoginCallBack {

    public abstract void onLoginSuccess(String authCode, User user, int loginType);

    public abstract void onProtocolClick(String appName);

    public abstract void onPrivacyClick(String appName);

    public abstract void onOperatorProtocolClick(String operatorName, String operatorUrl);

    /**
     * The host page that opened the login may close now.
     */
    public void toFinishHostActivity() {
    }
}
