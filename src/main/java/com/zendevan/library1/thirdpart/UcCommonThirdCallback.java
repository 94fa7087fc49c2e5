package com.zendevan.library1.thirdpart;

import com.zendevan.library1.model.LoginModelV2;
import com.zendevan.library1.model.User;

/**
 * Steps of a QQ or WeChat login; the login type ("qq" or "weixin") is set before it starts.
 */
public abstract class UcCommonThirdCallback {
    private String loginType;

    public UcCommonThirdCallback setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getLoginType() {
        return loginType;
    }

    public abstract void onStart();

    public abstract void onSuccess(User user, String cookie);

    public abstract void onFailed(int errorCode, boolean showToast);

    public abstract void onCancel();

    public abstract void onAuthSuccess(LoginModelV2 model);

    public abstract void onBindPhone(String actName, String bindType, String actInfo);
}
