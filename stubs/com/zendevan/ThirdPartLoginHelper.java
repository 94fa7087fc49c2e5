// Stand-in for the QQ and WeChat login SDKs (a sign-in service, not served by any registry, not
// rebuilt here): a login starts and ends in the callback's onFailed, as when the platform cannot
// authorize it.
package com.zendevan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.socialize.UMShareAPI;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.thirdpart.UcCommonThirdCallback;

/**
 * QQ and WeChat login. The platform's authorization runs through the share SDK.
 */
public class ThirdPartLoginHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static ThirdPartLoginInterface loginWithQq(final Activity activity, UcCommonThirdCallback callback) {
        start(activity, callback, UserCenterConfig.QQ_APP_ID, QQ_PACKAGE);
        return new ThirdPartLoginInterface() {
            @Override
            public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
            }
        };
    }

    public static void loginWithWeixin(Activity activity, UcCommonThirdCallback callback) {
        start(activity, callback, UserCenterConfig.WECHAT_APP_ID, WX_PACKAGE);
    }

    /**
     * Error codes: -1 the platform id is not set, -2 the platform app is missing, -3 no platform
     * login SDK in this build.
     */
    private static void start(Activity activity, UcCommonThirdCallback callback, String appId, String platformPackage) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        if (TextUtils.isEmpty(appId)) {
            callback.onFailed(-1, true);
        } else if (!isInstalled(activity, platformPackage)) {
            callback.onFailed(-2, true);
        } else {
            callback.onFailed(-3, true);
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
