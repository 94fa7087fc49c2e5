/*
 * Holds one shared-store account and converts lists of them to and from JSON array text, the form
 * UnionAccountStore keeps in its file.
 */
package com.dalrevex.model;

import com.zendevan.library1.util.MD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An account a sibling app signed in with, as kept in the shared union store. The cookie is
 * stored encrypted.
 */
public class UnionAccountInfo {
    private String phoneNum;
    private String userId;
    /**
     * In the file this is the encrypted form, but the copies that getAccountList builds carry the
     * decrypted cookie.
     */
    private String cookie;
    private String packageName;
    private long time;

    public UnionAccountInfo(String phoneNum, String userId, String cookie, String packageName, long time) {
        this.phoneNum = phoneNum;
        this.userId = userId;
        this.cookie = cookie;
        this.packageName = packageName;
        this.time = time;
    }

    public static String md5(String phone) {
        return MD5Utils.strMD5(phone);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getUserId() {
        return userId;
    }

    public String getCookie() {
        return cookie;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTime() {
        return time;
    }

    /**
     * The phone with its middle four digits hidden, e.g. 138****0000.
     */
    public String getMaskPhone() {
        // Null, or anything shorter than 11 characters, comes back unmasked. Characters 3 to 6 are
        // replaced: 13812345678 becomes 138 + **** + 5678. Anything past the eleventh character is
        // kept.
        if (phoneNum == null || phoneNum.length() < 11) {
            return phoneNum;
        }
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
    }

    JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phoneNum", phoneNum);
        json.put("userId", userId);
        json.put("cookie", cookie);
        json.put("packageName", packageName);
        json.put("time", time);
        return json;
    }

    /**
     * Missing fields become empty strings and a missing time becomes 0, so such an entry counts as
     * oldest when UnionAccountStore picks the newest per phone.
     */
    static UnionAccountInfo fromJson(JSONObject json) {
        return new UnionAccountInfo(json.optString("phoneNum"), json.optString("userId"), json.optString("cookie"),
                json.optString("packageName"), json.optLong("time"));
    }

    /**
     * If converting an entry throws, the loop stops and the array holds only the entries before
     * it; that text is still returned.
     */
    public static String toJsonText(List<UnionAccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (UnionAccountInfo info : list) {
                array.put(info.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Text that is not a JSON array yields an empty list. Non-object items are skipped rather than
     * failing the whole read.
     */
    public static List<UnionAccountInfo> fromJsonText(String text) {
        List<UnionAccountInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(fromJson(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
