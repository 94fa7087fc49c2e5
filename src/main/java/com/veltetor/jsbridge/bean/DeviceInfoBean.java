package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A bridge answer that adds a data object with the app's numeric code, its name, its channel and
 * its version string.
 */
public class DeviceInfoBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public int appCode;
        public String appName;
        public String channel;
        public String appVersion;
    }
}
