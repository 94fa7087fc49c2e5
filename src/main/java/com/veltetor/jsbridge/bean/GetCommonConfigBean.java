package com.veltetor.jsbridge.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * A bridge answer carrying display settings to the page: night mode, enableForStar, the news and
 * video list types, smart no-picture mode and no-trace mode.
 */
public class GetCommonConfigBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public boolean isNightMode;
        public boolean enableForStar;
        public String newsListType;
        public int videoListType;
        public boolean isSmartNoPic;
        public boolean isNonTraceMode;
    }
}
