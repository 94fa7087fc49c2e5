package com.zendevan.library1.model;

/**
 * The login ways the login page can offer.
 */
public enum UcLoginType {
    PHONE("phone"),
    PASSWORD("password"),
    QQ("qq"),
    WX("weixin");

    private final String typeName;

    UcLoginType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
