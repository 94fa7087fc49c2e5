package com.zendevan;

/**
 * Result of UserCenterSDK.init: 200 when the module is ready, 401 or 402 when a part could not start.
 */
public abstract class UcInitCallBack {

    public abstract void initResult(int code, String message);

    /**
     * The phone-state permission that one-tap login needs was refused.
     */
    public void permissionRefused() {
    }
}
