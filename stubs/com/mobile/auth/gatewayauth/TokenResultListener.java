// Stand-in for the one-tap phone login SDK's token listener (com.mobile.auth.gatewayauth, not served by
// any registry). Both calls carry a TokenRet as JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
