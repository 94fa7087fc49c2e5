package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A bridge answer returning one key together with its value, beside the inherited code and
 * message.
 */
public class GetDataBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String key;
        public String value;
    }
}
