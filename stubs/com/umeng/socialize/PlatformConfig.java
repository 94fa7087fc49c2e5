// Stand-in for Umeng share's platform keys (com.umeng, not served by any registry): keeps the keys it is
// given.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String appId, String secret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{appId, secret});
    }

    public static synchronized void setQQZone(String appId, String secret) {
        keys.put(SHARE_MEDIA.QQ, new String[]{appId, secret});
    }

    public static synchronized void setSinaWeibo(String appKey, String secret, String redirectUrl) {
        keys.put(SHARE_MEDIA.SINA, new String[]{appKey, secret, redirectUrl});
    }
}
