/*
 * Keeps one lazily created instance that wraps the social SDK's share API, fetched once from the
 * application context, and uses it to revoke QQ authorization. The revoke call reaches the SDK
 * only when the activity and API are present and QQ is currently authorized; in every other case
 * the listener is never called.
 */
package com.veltetor.account;

import android.app.Activity;

import com.veltetor.Browser;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAuthManager {

    private static ShareAuthManager instance;

    private UMShareAPI shareApi;

    public static ShareAuthManager getInstance() {
        if (instance == null) {
            instance = new ShareAuthManager();
        }
        return instance;
    }

    private ShareAuthManager() {
        shareApi = UMShareAPI.get(Browser.getApplication());
    }

    private boolean isQqAuthorized(Activity activity, SHARE_MEDIA platform) {
        return activity != null && shareApi != null && shareApi.isAuthorize(activity, platform);
    }

    public void deleteQqOauth(Activity activity, UMAuthListener listener) {
        if (shareApi == null || activity == null) {
            return;
        }

        if (isQqAuthorized(activity, SHARE_MEDIA.QQ)) {
            shareApi.deleteOauth(activity, SHARE_MEDIA.QQ, listener);
        }
    }

}
