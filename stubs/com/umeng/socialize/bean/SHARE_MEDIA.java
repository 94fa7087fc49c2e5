// Stand-in for Umeng share's platform list (com.umeng, not served by any registry): the platforms the
// app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
