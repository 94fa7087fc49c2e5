package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A bridge answer with a queried app's package name, version code and version name, all as text.
 */
public class QueryAppBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String packageName;
        public String appVersionCode;
        public String appVersionName;
    }
}
