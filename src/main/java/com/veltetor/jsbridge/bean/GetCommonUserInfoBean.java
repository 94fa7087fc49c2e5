/*
 * Extends the base bridge result with a data object holding user account identifiers, display name
 * and photo, a cookie, a phone value and an extra JSON object.
 */
package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

import org.json.JSONObject;

public class GetCommonUserInfoBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String userName;
        public String passId;
        public String profilePhoto;
        public String nick;
        public String cookie;
        public String phone;
        public JSONObject extra;

    }
}
