// Stand-in for the one-tap phone login SDK's masked-number listener (com.mobile.auth.gatewayauth, not
// served by any registry).
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;

public interface OnLoginPhoneListener {

    void onGetLoginPhone(LoginPhoneInfo info);

    void onGetFailed(String result);
}
