/*
 * Callback reporting which platform finished a share and whether sharing is enabled.
 */
package com.veltetor.videosupport;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareCallback {
    void onShareFinished(SHARE_MEDIA platform);

    void onShareEnabled(boolean enabled);
}
