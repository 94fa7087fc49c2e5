package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A bridge answer holding the common parameters as text: app name, platform, channel, app version
 * and version code, package name, IMEI, uid, RegId, OS version and version name, the hot app
 * version fields and passid.
 */
public class GetCommonParamBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String commonAppName;
        public String commonPlatform;
        public String commonChannel;
        public String commonAppVersion;
        public String commonAppVersionCode;
        public String commonPackagename;
        public String commonImei;
        public String commonUid;
        public String commonRegId;
        public String commonOSVersion;
        public String commonOSVersionName;
        public String commonHotAppVersion;
        public String commonHotAppVersionCode;
        public String passid;
    }
}
