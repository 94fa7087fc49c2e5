/*
 * A bridge answer whose data holds the decrypted text, alongside the inherited code and message.
 */
package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

public class DecryptStringBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String plainText;
    }
}
