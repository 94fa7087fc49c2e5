/*
 * Stores this app's union session as a small JSON string in preferences. It also starts a silent
 * login from an account that another sibling app saved in UnionAccountStore.
 */
package com.dalrevex.login;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.callback.LoginCallback2;
import com.dalrevex.model.UnionAccountInfo;
import com.zendevan.library1.util.DataUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * This app's own union session, and silent login with a sibling app's account.
 */
public class UnionSessionManager {
    private static final String KEY = "unionSession";

    /**
     * JSON errors are only printed and leave any earlier session as it was.
     */
    public static void saveSession(Context context, String phoneNum, String cookie, String packageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", phoneNum);
            json.put("cookie", cookie);
            json.put("packageName", packageName);
            DataUtil.setStringToSharedPre(context, KEY, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean clearSession(Context context) {
        if (context == null) {
            return false;
        }
        DataUtil.setStringToSharedPre(context, KEY, "");
        return true;
    }

    /**
     * Starts a login with the stored account of that phone; false when there is none.
     */
    public static boolean loginInBackground(Context context, String phoneNum, LoginCallback2 callback) {
        if (context == null || TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // The list is unfiltered, so the union rules do not apply, though this app's own entry and
        // refused cookies are still left out. It holds at most one account per phone, with its
        // decrypted cookie.
        List<UnionAccountInfo> accounts = UnionAccountStore.getAccountList(context, false);
        for (UnionAccountInfo info : accounts) {
            if (TextUtils.equals(phoneNum, info.getPhoneNum())) {
                LoginHelper.loginByVersion(context, info.getPhoneNum(), info.getUserId(), info.getCookie(), callback, false);
                // True means the login was started; its outcome arrives later through the
                // callback.
                return true;
            }
        }
        return false;
    }
}
