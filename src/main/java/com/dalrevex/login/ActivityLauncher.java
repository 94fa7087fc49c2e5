/*
 * Starts login-related activities: two methods send an explicit intent to a named activity inside
 * another installed package, tagging it with this app's package name under package_from, and one
 * opens the local UnionAccountActivity. The methods share no state and can be called in any order;
 * a null context ends each at once.
 */
package com.dalrevex.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.activity.UnionAccountActivity;
import com.zendevan.library1.util.PackageUtils;

/**
 * 启动其他app 有application启动
 */
public class ActivityLauncher {

    /**
     * Opens the authorization screen inside packageTarget. It does nothing on an empty package,
     * and any exception from building or starting the intent, such as the target activity not
     * existing, is swallowed.
     */
    public static void startUnionAuthorization(Context context, String packageTarget){
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(packageTarget)) {
            return;
        }
        try {
            ComponentName mComponentName = new ComponentName(packageTarget,"com.dalrevex.ui.UnionAuthorizationActivity");
            Intent mIntent = new Intent();
            String unionAccoutPackageName = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(unionAccoutPackageName)) {
                mIntent.putExtra("package_from",unionAccoutPackageName);
            }
            // NEW_TASK is always added here because the given context need not be an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setComponent(mComponentName);
            context.startActivity(mIntent);

        } catch (Exception e) {
        }
    }

    public static void startUnionAccount(Context context){
        if (context == null) {
            return;
        }
        Intent mIntent = new Intent(context,
                UnionAccountActivity.class);
        // Only a non-Activity context, such as the application, needs NEW_TASK to start an
        // activity.
        if (!(context instanceof Activity)) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(mIntent);

    }

    /**
     * Returns true once startActivity returns without throwing, and false on an empty target
     * package or any exception. The salt travels as key_cookie, and the target package is echoed
     * back as key_package_name.
     */
    public static boolean startClientLogin(Context context,
                                       String mid,String target_packageName,String salt){
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(target_packageName)) {
            return false;
        }
        try {
            ComponentName mComponentName = new ComponentName(target_packageName,
                    "com.dalrevex.ui.UnionClientReciveActivity");
            Intent mIntent = new Intent();
            String unionAccoutPackageName = PackageUtils.getPackageName(context);
            if (!TextUtils.isEmpty(unionAccoutPackageName)) {
                mIntent.putExtra("package_from",unionAccoutPackageName);
            }
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setComponent(mComponentName);
            mIntent.putExtra("key_mid", mid);
            mIntent.putExtra("key_cookie", salt);
            mIntent.putExtra("key_package_name", target_packageName);
            context.startActivity(mIntent);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

}
