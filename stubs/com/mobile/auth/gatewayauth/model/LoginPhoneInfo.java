// Stand-in for the one-tap phone login SDK's masked number and carrier terms (com.mobile.auth.gatewayauth,
// not served by any registry). One-tap login is unavailable here, so none is ever made.
package com.mobile.auth.gatewayauth.model;

public class LoginPhoneInfo {

    private String phoneNumber;
    private String protocolName;
    private String protocolUrl;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    @Override
    public String toString() {
        return "LoginPhoneInfo{phoneNumber=" + phoneNumber + ", protocolName=" + protocolName + "}";
    }
}
