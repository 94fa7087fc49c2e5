// Stand-in for the ads SDK's ad-id settings (com.we, not served by any registry): keeps the ids it is
// built with; no ad is loaded with them here.
package com.we.setting;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdSetting {

    private static AdSetting instance;
    private Map<String, String> ids = new LinkedHashMap<>();

    public static synchronized AdSetting getInstance(Context context) {
        if (instance == null) {
            instance = new AdSetting();
        }
        return instance;
    }

    public Builder getSettingBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final AdSetting setting;
        private final Map<String, String> values;

        Builder(AdSetting setting) {
            this.setting = setting;
            this.values = new LinkedHashMap<>(setting.ids);
        }

        private Builder put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder setBdAppId(String id) {
            return put("bdAppId", id);
        }

        public Builder setCsjAppId(String id) {
            return put("csjAppId", id);
        }

        public Builder setGdtAppId(String id) {
            return put("gdtAppId", id);
        }

        public Builder setLockFloatAdId(String id) {
            return put("lockFloatAdId", id);
        }

        public Builder setLockMainAdId(String id) {
            return put("lockMainAdId", id);
        }

        public Builder setLockSubSenseIds(String ids) {
            return put("lockSubSenseIds", ids);
        }

        public Builder setLockBdAdId(String id) {
            return put("lockBdAdId", id);
        }

        public Builder setCsjLockAdId(String id) {
            return put("csjLockAdId", id);
        }

        public Builder setLockGdtAdId(String id) {
            return put("lockGdtAdId", id);
        }

        public Builder setSdkBdAdId(String id) {
            return put("sdkBdAdId", id);
        }

        public Builder setSdkMainAdId(String id) {
            return put("sdkMainAdId", id);
        }

        public Builder setSdkSubSenseIds(String ids) {
            return put("sdkSubSenseIds", ids);
        }

        public Builder setSdkCsjAdId(String id) {
            return put("sdkCsjAdId", id);
        }

        public Builder setSdkGdtAdId(String id) {
            return put("sdkGdtAdId", id);
        }

        public Builder setBdAdId(String id) {
            return put("bdAdId", id);
        }

        public void build() {
            synchronized (AdSetting.class) {
                setting.ids = values;
            }
        }
    }
}
