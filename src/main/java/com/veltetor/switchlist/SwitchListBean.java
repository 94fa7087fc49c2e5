/*
 * Holds the switch list response. Fastjson fills and writes these public fields by name, both when
 * the response arrives and when the stored copy is read back, so field names must match the JSON
 * keys.
 */
package com.veltetor.switchlist;

import com.veltetor.base.model.INoProGuard;

public class SwitchListBean implements INoProGuard {

    public int errorCode;
    public DataBean data;
    public int stat;

    // 注意要加INoProGuard
    public static class DataBean implements INoProGuard{

        /**
         * Read as on when 1. SwitchListManager also counts a missing data block as on.
         */
        public int notificationBarSwitch;

        // 设备权限开关，1允许
        public int equipmentPermissionSwitch;

        //搜索页开关
        public H5SearchSwitch h5Search;

        public VoiceSearchSwitchBean voiceSearchSwitch;

        public static class VoiceSearchSwitchBean implements INoProGuard {
            public static final int USE_SPEECH_SEARCH = 1;

            public static final int USE_BAIDU_ENGINE = 1;

            /**
             * Both default to 1, so a JSON block that omits them leaves the feature on.
             */
            public int status = 1;

            public int useSearch = 1;

        }

        public static class H5SearchSwitch implements INoProGuard
        {
            public static final int H5_HOT_SEARCH_CLOSE = 2;
            public static final int H5_HOT_SEARCH_OPEN = 1;

            public static final int H5_HOT_SEARCH_NOT_UPDATE = 2;
            public static final int H5_HOT_SEARCH_UPDATE = 1;

            public int searchPageSwitch = H5_HOT_SEARCH_CLOSE;
            public int videoBarSwitch = H5_HOT_SEARCH_CLOSE;
            public String url;
            public int version;
            public int isUpdated = H5_HOT_SEARCH_NOT_UPDATE;
        }
    }
}
