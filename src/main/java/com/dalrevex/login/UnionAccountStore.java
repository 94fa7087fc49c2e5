/*
 * Keeps the sibling apps' sign-ins as one JSON array file, which is read and rewritten whole on
 * every change. saveAccount and removeAccount edit that list by package name. getAccountList drops
 * this app's own entry, entries outside the union rules when asked, and entries whose decrypted
 * cookie is in a refused set kept in preferences, then keeps the newest entry per phone. save adds
 * to that set and works only after init.
 */
package com.dalrevex.login;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrevex.model.UnionAccountInfo;
import com.zendevan.UserCenterSDK;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.UcLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The accounts the sibling apps signed in with, in one file on shared storage (hence the storage
 * permission). Each app keeps one entry under its package name; cookies are stored encrypted.
 */
public class UnionAccountStore {
    private static final String FILE = ".union_account/accounts.json";
    /**
     * Set by init and read only by save, which takes no context. Keeping the application context
     * means no activity is retained.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), FILE);
    }

    /**
     * Synchronized on the class, like write, saveAccount and removeAccount, so edits within one
     * process do not interleave. The loop is needed because one read may return fewer bytes than
     * asked; if the stream ends early, only the bytes read are decoded. A missing file and an IO
     * failure both give an empty list.
     */
    private static synchronized List<UnionAccountInfo> read() {
        File file = file();
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return UnionAccountInfo.fromJsonText(new String(bytes, 0, read, "UTF-8"));
        } catch (Exception e) {
            UcLog.e("UnionAccountStore", "read failed", e);
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the file, so the list passed in must hold every entry to keep. Returns false if
     * the folder cannot be made or writing fails.
     */
    private static synchronized boolean write(List<UnionAccountInfo> list) {
        File file = file();
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(UnionAccountInfo.toJsonText(list).getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            UcLog.e("UnionAccountStore", "write failed", e);
            return false;
        }
    }

    /**
     * Replaces this app's entry with the signed-in account.
     */
    public static synchronized void saveAccount(Context context, String phoneNum, String userId, String cookie) {
        if (context == null || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        String packageName = context.getPackageName();
        List<UnionAccountInfo> list = read();
        // Any earlier entry of this package goes first, so after a successful write the app has
        // exactly one entry. Its time later decides which app's entry wins for a shared phone.
        removeEntries(list, packageName);
        list.add(new UnionAccountInfo(phoneNum, userId, AesEncrypter.encrypt(cookie), packageName,
                System.currentTimeMillis()));
        write(list);
    }

    /**
     * Removes the app's entry; without a package name (the SDK's init did not set one), this
     * app's own, the key saveAccount used.
     */
    public static synchronized boolean removeAccount(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        List<UnionAccountInfo> list = read();
        // Nothing matched, so the file is left alone and the call still counts as success.
        if (!removeEntries(list, packageName)) {
            return true;
        }
        return write(list);
    }

    /**
     * Removes every match, not only the first; TextUtils.equals lets two null names match.
     */
    private static boolean removeEntries(List<UnionAccountInfo> list, String packageName) {
        boolean removed = false;
        for (Iterator<UnionAccountInfo> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getPackageName(), packageName)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The other apps' accounts, newest per phone, with their cookies decrypted. Accounts whose
     * cookie the server refused are left out. With filter, only apps named in the union rules
     * count when there are rules.
     */
    public static List<UnionAccountInfo> getAccountList(Context context, boolean filter) {
        List<UnionAccountInfo> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        Set<String> refused = refusedCookies(context);
        // Rules count only when filter is set and they are non-empty; otherwise every other
        // package passes.
        HashMap<String, String> rules = filter ? UserCenterSDK.getInstance().getRules() : null;
        HashMap<String, UnionAccountInfo> byPhone = new HashMap<>();
        for (UnionAccountInfo info : read()) {
            if (TextUtils.equals(info.getPackageName(), context.getPackageName())) {
                continue;
            }
            if (rules != null && !rules.isEmpty() && !rules.containsKey(info.getPackageName())) {
                continue;
            }
            String cookie = AesEncrypter.decrypt(info.getCookie());
            // The refused set holds decrypted cookies, so the check comes after decryption. A
            // cookie that decrypts to empty is skipped as well.
            if (TextUtils.isEmpty(cookie) || refused.contains(cookie)) {
                continue;
            }
            UnionAccountInfo known = byPhone.get(info.getPhoneNum());
            // The comparison is strict: entries for one phone from app A at time 100 and app B at
            // time 200 leave B's, while equal times keep the one read first. The copy stored here
            // carries the decrypted cookie.
            if (known == null || known.getTime() < info.getTime()) {
                byPhone.put(info.getPhoneNum(), new UnionAccountInfo(info.getPhoneNum(), info.getUserId(), cookie,
                        info.getPackageName(), info.getTime()));
            }
        }
        // Returned in HashMap order, which need not follow file order or time order.
        result.addAll(byPhone.values());
        return result;
    }

    /**
     * Remembers a cookie the server no longer accepts (its code 500), so it is not offered again.
     */
    public static void save(String salt) {
        if (appContext == null || TextUtils.isEmpty(salt)) {
            return;
        }
        // The set is rebuilt from preferences, extended and stored back as newline-joined text; a
        // value already present changes nothing. It takes effect only if it equals the decrypted
        // cookie that getAccountList compares.
        Set<String> refused = refusedCookies(appContext);
        refused.add(salt);
        DataUtil.setStringToSharedPre(appContext, "unionRefused", TextUtils.join("\n", refused));
    }

    private static Set<String> refusedCookies(Context context) {
        Set<String> set = new HashSet<>();
        String text = DataUtil.getString(context, "unionRefused");
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split("\n")) {
                set.add(item);
            }
        }
        return set;
    }
}
