/*
 * Collects host settings as plain fields. Every setter stores its value and returns the same
 * instance so calls chain, and each getter returns the stored field as is, with no copy or check.
 * Fields never set keep Java defaults, null or false, except the rules map, which starts empty.
 * The nested UiOption works the same way for the look of the login pages and starts with default
 * resource names and a visible back icon.
 */
package com.zendevan.config;

import com.zendevan.library1.model.UcLoginType;

import java.util.HashMap;
import java.util.List;

/**
 * The host's settings for UserCenterSDK.init, set in a chain.
 */
public class UcDefaultConfig {
    private String mid;
    private String ucKey;
    private String passId;
    private String userName;
    private String phoneNum;
    private String cookie;
    private UiOption uiOptions;
    private String appChannel;
    private boolean debug;
    private boolean loggable;
    private boolean quietLoginEnable;
    private boolean fastVerifyEnable;
    private boolean unionLoginEnable;
    private boolean needRequestPermission;
    private boolean autoRequest;
    /**
     * Null until setLoginType is called.
     */
    private List<Enum<UcLoginType>> loginType;
    private String aliPhoneAuthSecret;
    private String weChatAppId;
    private String qqAppId;
    /**
     * Starts empty, and setUnionLoginRules turns null into a new empty map, so getRules never
     * returns null.
     */
    private HashMap<String, String> rules = new HashMap<>();

    public UcDefaultConfig setUserCenterInfo(String mid, String ucKey) {
        this.mid = mid;
        this.ucKey = ucKey;
        return this;
    }

    /**
     * The signed-in user the host knows of: its pass id, name and phone.
     */
    public UcDefaultConfig setUserInfo(String passId, String userName, String phoneNum) {
        this.passId = passId;
        this.userName = userName;
        this.phoneNum = phoneNum;
        return this;
    }

    /**
     * Stored as given, so getUiOptions returns null if this is never called or is passed null.
     */
    public UcDefaultConfig setUiOptions(UiOption uiOptions) {
        this.uiOptions = uiOptions;
        return this;
    }

    public UcDefaultConfig setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public UcDefaultConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UcDefaultConfig setLogEnable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    public UcDefaultConfig setQuietLoginEnable(boolean quietLoginEnable) {
        this.quietLoginEnable = quietLoginEnable;
        return this;
    }

    public UcDefaultConfig setFastVerifyEnable(boolean fastVerifyEnable) {
        this.fastVerifyEnable = fastVerifyEnable;
        return this;
    }

    public UcDefaultConfig setUnionLoginEnable(boolean unionLoginEnable) {
        this.unionLoginEnable = unionLoginEnable;
        return this;
    }

    public UcDefaultConfig setNeedRequestPermission(boolean needRequestPermission) {
        this.needRequestPermission = needRequestPermission;
        return this;
    }

    /**
     * Kept by reference, so later changes the caller makes to the list show through getLoginType.
     */
    public UcDefaultConfig setLoginType(List<Enum<UcLoginType>> loginType) {
        this.loginType = loginType;
        return this;
    }

    public UcDefaultConfig setAliPhoneAuthSecret(String aliPhoneAuthSecret) {
        this.aliPhoneAuthSecret = aliPhoneAuthSecret;
        return this;
    }

    public UcDefaultConfig setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }

    public UcDefaultConfig setWeChatId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
        return this;
    }

    public UcDefaultConfig setQQId(String qqAppId) {
        this.qqAppId = qqAppId;
        return this;
    }

    public UcDefaultConfig setUnionLoginRules(HashMap<String, String> rules) {
        this.rules = rules == null ? new HashMap<String, String>() : rules;
        return this;
    }

    public String getMid() {
        return mid;
    }

    public String getUcKey() {
        return ucKey;
    }

    public String getPassId() {
        return passId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCookie() {
        return cookie;
    }

    public UiOption getUiOptions() {
        return uiOptions;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public boolean isQuietLoginEnable() {
        return quietLoginEnable;
    }

    public boolean isFastVerifyEnable() {
        return fastVerifyEnable;
    }

    public boolean isUnionLoginEnable() {
        return unionLoginEnable;
    }

    public boolean isNeedRequestPermission() {
        return needRequestPermission;
    }

    public boolean isAutoRequest() {
        return autoRequest;
    }

    public List<Enum<UcLoginType>> getLoginType() {
        return loginType;
    }

    public String getAliPhoneAuthSecret() {
        return aliPhoneAuthSecret;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public String getQQAppId() {
        return qqAppId;
    }

    /**
     * Returns the live map, so changes through it alter this config.
     */
    public HashMap<String, String> getRules() {
        return rules;
    }

    /**
     * Looks of the login pages: resource names of the button background and logo, the title text
     * and the union-account list item resources.
     */
    public static class UiOption {
        /**
         * Default drawable name for the login button; UCLoginActivity keeps the layout's
         * background when the name resolves to 0.
         */
        private String buttonResName = "uc_login_btn_bg";
        /**
         * Null by default, so the login page keeps its layout title unless a subclass sets one.
         */
        private CharSequence loginSpannableText;
        private String iconResName = "uc_login_logo";
        /**
         * The back icon shows unless the host turns it off.
         */
        private boolean needLoginBackIcon = true;
        private boolean titleAlignLeft;
        /**
         * 0 by default, which UnionAccountActivity reads as keep the list item layout's own
         * background; the icon below works the same way.
         */
        private int unionSelectionBgRes;
        private int unionSelectionIconRes;

        /**
         * Same as new UiOption(), with every default above.
         */
        public static UiOption createDefault() {
            return new UiOption();
        }

        public UiOption setButtonResName(String buttonResName) {
            this.buttonResName = buttonResName;
            return this;
        }

        public UiOption setLoginSpannableText(CharSequence loginSpannableText) {
            this.loginSpannableText = loginSpannableText;
            return this;
        }

        public UiOption setIconResName(String iconResName) {
            this.iconResName = iconResName;
            return this;
        }

        public UiOption setNeedLoginBackIcon(boolean needLoginBackIcon) {
            this.needLoginBackIcon = needLoginBackIcon;
            return this;
        }

        public UiOption setTitleAlignLeft(boolean titleAlignLeft) {
            this.titleAlignLeft = titleAlignLeft;
            return this;
        }

        public UiOption setUnionSelectionBgRes(int unionSelectionBgRes) {
            this.unionSelectionBgRes = unionSelectionBgRes;
            return this;
        }

        public UiOption setUnionSelectionIconRes(int unionSelectionIconRes) {
            this.unionSelectionIconRes = unionSelectionIconRes;
            return this;
        }

        public String getButtonResName() {
            return buttonResName;
        }

        public CharSequence getLoginSpannableText() {
            return loginSpannableText;
        }

        public String getIconResName() {
            return iconResName;
        }

        public boolean isNeedLoginBackIcon() {
            return needLoginBackIcon;
        }

        public boolean isTitleAlignLeft() {
            return titleAlignLeft;
        }

        public int getUnionSelectionBgRes() {
            return unionSelectionBgRes;
        }

        public int getUnionSelectionIconRes() {
            return unionSelectionIconRes;
        }
    }
}
