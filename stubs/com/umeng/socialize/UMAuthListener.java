// Stand-in for Umeng's third-party authorization listener (com.umeng, not served by any registry).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {

    int ACTION_DELETE = 1;

    void onError(SHARE_MEDIA platform, int action, Throwable throwable);
}
