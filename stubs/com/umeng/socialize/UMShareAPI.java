// Stand-in for Umeng's share and third-party authorization API (com.umeng, not served by any registry).
// No platform app can authorize here, so no platform is ever authorized, removing an authorization
// answers through the listener's onError, and no activity result belongs to it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, UMAuthListener.ACTION_DELETE,
                    new IllegalStateException(platform + " is not authorized"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
