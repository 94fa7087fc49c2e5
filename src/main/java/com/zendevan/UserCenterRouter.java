/*
 * Static entry points for account actions: avatar fetch, the bind and change-password pages, and
 * sign-out. getAvatar needs the cookie in UserCenterConfig and answers through its callback on
 * each path, including when there is no cookie. Sign-out clears that same shared cookie, so later
 * avatar fetches fail until a new login sets it.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendevan.activity.PwdGetByLocalActivity;
import com.zendevan.activity.UCThirdBindPhoneActivity;
import com.zendevan.helper.LoginStateHelper;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;

import org.json.JSONObject;

/**
 * Opens the account pages of the module and runs its account actions.
 */
public class UserCenterRouter {

    /**
     * Asks the server for the signed-in user's avatar URL.
     */
    public static void getAvatar(final GetAvatorCallback callback) {
        // No request is made without a cookie, or when fetchAvatar gives none; the callback then
        // gets a failure at once. The callback is used without a null check, so it must be given.
        UserCenterRequest request = TextUtils.isEmpty(UserCenterConfig.cookie) ? null
                : UserCenter2345Manager.getInstance().fetchAvatar(UserCenterConfig.cookie);
        if (request == null) {
            callback.getAvatorResult(false, null);
            return;
        }
        request.execute(new Response2345Callback() {
            @Override
            public void onResponse(Response2345 response) {
                String url = response.data;
                try {
                    // The data may be a bare URL or a JSON object whose avatar field holds the
                    // URL; unparsable JSON gives null.
                    if (url != null && url.startsWith("{")) {
                        url = new JSONObject(url).optString("avatar");
                    }
                } catch (Exception e) {
                    url = null;
                }
                // Success means a non-empty URL, so a JSON object without an avatar field, which
                // optString turns into an empty string, reports failure.
                callback.getAvatorResult(!TextUtils.isEmpty(url), url);
            }

            @Override
            public void onResultFailed(Response2345 result) {
                callback.getAvatorResult(false, null);
            }

            @Override
            public void onError(Exception e) {
                callback.getAvatorResult(false, null);
            }
        });
    }

    /**
     * @param type 2 binds a phone, 1 an e-mail address
     */
    public static void toBindActivity(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UCThirdBindPhoneActivity.class);
        intent.putExtra("bind_type", type);
        activity.startActivity(intent);
    }

    public static void toChangePassword(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PwdGetByLocalActivity.class);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void signOut(Context context) {
        // The cookie is cleared even with a null context; only the login-state notice needs the
        // context.
        UserCenterConfig.cookie = "";
        if (context != null) {
            LoginStateHelper.notifyLogin(false);
        }
    }

    public static void signOutLM(Context context) {
        // Same as signOut.
        signOut(context);
    }
}
