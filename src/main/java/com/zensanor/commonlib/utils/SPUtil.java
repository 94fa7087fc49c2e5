/*
 * Stores and reads typed values in SharedPreferences files named by the caller or, when no name is
 * given, by a default name. Each overload without a file name resolves getDefaultName and
 * delegates to the matching overload that takes one. Each resource-id overload first turns the id
 * into a string key with resIdToKey. The named overloads fetch a cached SharedPreferences from
 * sMap and reject empty names or keys. They then either read with the caller's default or write
 * through an editor that handleEdit persists. setDefaultName must run before the first
 * default-file access, since getDefaultName reads sDefaultName on every call.
 */
package com.zensanor.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zensanor.commonlib.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * SharedPreferences 操作类
 * 使用方法
 * 1. 项目初始化时，指定一个默认存储 SP 文件名，方法为 setDefaultName，只能调用一次，多次调用仅
 * sDefaultName 首次不为空值时生效，并且 sDefaultName 文件名尽量具有项目标识性，不推荐使用当前进程
 * 名（一个项目存在多个进程，多个进程默认文件名不一致，则默认SP文件也不同）。
 * 该操作也可以不显式调用，不指定 sDefaultName 时使用 包名 + "_sp" 作为默认文件名，
 * 如果调用必须在使用 SPUtil 之前
 * 2. 使用时，SPUtil.setValue("key", "value")，默认保存文件名为 sDefaultName
 * 3. SPUtil.setValue("fileName", "key", "value")，保存文件名为 fileName 的 SP 文件
 **/

public class SPUtil {

    /**
     * Cache of SharedPreferences per file name, filled lazily by getSharedPreferences so a name is
     * looked up from the application only while it has no entry.
     */
    private static ConcurrentHashMap<String, SharedPreferences> sMap = new ConcurrentHashMap<>();
    /**
     * Name set by setDefaultName; while it is empty, getDefaultName falls back to the
     * package-based name.
     */
    private static String sDefaultName;

    /**
     * Accepts only the first non-empty name. An empty argument is ignored. A later non-empty call
     * leaves sDefaultName unchanged, throwing in debug builds and only printing the stack trace
     * otherwise.
     */
    public static void setDefaultName(String name) {

        if (TextUtils.isEmpty(name)) {

            return;
        }

        if (TextUtils.isEmpty(sDefaultName)) {

            sDefaultName = name;
        } else {

            IllegalStateException e = new IllegalStateException("<setDefaultName> can only called once, otherwise <sDefaultName> will be overwritten");
            if (CommonUtil.DEBUG) {

                throw e;
            } else {

                e.printStackTrace();
            }
        }
    }

    /**
     * Returns sDefaultName, or the application's package name with "_sp" appended when none was
     * set, so a package named a.b uses the file a.b_sp.
     */
    private static String getDefaultName() {

        if (TextUtils.isEmpty(sDefaultName)) {

            return CommonUtil.getApplication().getPackageName() + "_sp";
        }

        return sDefaultName;
    }

    /**
     * Returns null when no application is available or the name is empty; callers treat null as
     * "do nothing" for writes and "return the default" for reads.
     */
    private static SharedPreferences getSharedPreferences(String name) {
        if (CommonUtil.getApplication() == null || TextUtils.isEmpty(name)) {

            return null;
        }

        // First use of a name opens the file in private mode and stores it; later calls return the
        // cached instance.
        if (!sMap.containsKey(name)) {
            SharedPreferences sp = CommonUtil.getApplication()
                    .getSharedPreferences(name, Context.MODE_PRIVATE);

            sMap.put(name, sp);
        }

        return sMap.get(name);
    }

    /**
     * Gives a new editor per call, or null when getSharedPreferences has no file to offer.
     */
    private static SharedPreferences.Editor getEditor(String name) {

        SharedPreferences sp = getSharedPreferences(name);
        return sp == null ? null : sp.edit();
    }

    /**
     * Persists the editor's changes; a null editor is ignored.
     */
    private static void handleEdit(SharedPreferences.Editor editor) {

        if (editor == null) return;

        // From API 14, apply updates memory at once and writes to disk in the background without a
        // result; older releases use the blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Resolves a string resource to its text for use as a key. On any failure it returns "", and
     * because the named overloads reject an empty key, a bad id makes setters do nothing and
     * getters return their default.
     */
    private static String resIdToKey(int resId) {

        try {
            return CommonUtil.getApplication().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // start without sp file name

    public static void setValue(String key, boolean value) {

        setValue(getDefaultName(), key, value);
    }

    public static void setValue(int resId, boolean value) {

        setValue(resIdToKey(resId), value);
    }

    public static void setValue(String key, float value) {

        setValue(getDefaultName(), key, value);
    }

    public static void setValue(int resId, float value) {

        setValue(resIdToKey(resId), value);
    }

    public static void setValue(String key, int value) {

        setValue(getDefaultName(), key, value);
    }

    public static void setValue(int resId, int value) {

        setValue(resIdToKey(resId), value);
    }

    public static void setValue(String key, long value) {

        setValue(getDefaultName(), key, value);
    }

    public static void setValue(int resId, long value) {

        setValue(resIdToKey(resId), value);
    }

    public static void setValue(String key, String value) {

        setValue(getDefaultName(), key, value);
    }

    /**
     * Serializes the map to a JSON object string stored in the default file under key; getMapValue
     * reads it back.
     */
    public static void setValue(String key, HashMap<String, String> value) {

        setValue(key, new JSONObject(value).toString());
    }

    public static void setValue(int resId, String value) {

        setValue(resIdToKey(resId), value);
    }


    public static boolean getValue(String key, boolean defaultValue) {

        return getValue(getDefaultName(), key, defaultValue);
    }

    public static boolean getValue(int resId, boolean defaultValue) {

        return getValue(resIdToKey(resId), defaultValue);
    }

    public static float getValue(String key, float defaultValue) {

        return getValue(getDefaultName(), key, defaultValue);
    }

    public static float getValue(int resId, float defaultValue) {

        return getValue(resIdToKey(resId), defaultValue);
    }

    public static int getValue(String key, int defaultValue) {

        return getValue(getDefaultName(), key, defaultValue);
    }

    public static int getValue(int resId, int defaultValue) {

        return getValue(resIdToKey(resId), defaultValue);
    }

    public static long getValue(String key, long defaultValue) {

        return getValue(getDefaultName(), key, defaultValue);
    }

    public static long getValue(int resId, long defaultValue) {

        return getValue(resIdToKey(resId), defaultValue);
    }

    /**
     * Reads a String from the default file with "" as the default.
     */
    public static String getValue(String key) {

        return getValue(key, "");
    }

    public static String getValue(String key, String defaultValue) {

        return getValue(getDefaultName(), key, defaultValue);
    }

    /**
     * Rebuilds a map stored by setValue(String, HashMap). A missing key reads as "{}", giving an
     * empty map, and text that is not a JSON object also yields an empty map.
     */
    public static HashMap<String, String> getMapValue(String key) {

        String res = getValue(key, "{}");

        HashMap<String, String> map = new HashMap<>();
        JSONObject json;
        try {
            json = new JSONObject(res);
        } catch (Exception e) {
            return map;
        }

        if (json != null) {

            Iterator<String> it = json.keys();
            while (it.hasNext()) {

                String mapKey = it.next();
                // optString turns non-string JSON values into their string form, so a stored
                // number 5 comes back as "5".
                map.put(mapKey, json.optString(mapKey));
            }
        }

        return map;
    }

    public static String getValue(int resId, String defaultValue) {

        return getValue(resIdToKey(resId), defaultValue);
    }

    public static boolean contains(String key) {

        return contains(getDefaultName(), key);
    }

    public static void remove(String key) {

        remove(getDefaultName(), key);
    }

    public static void clear() {

        clear(getDefaultName());
    }

    // end without sp file name

    // start with sp file name

    public static void setValue(String name, String key, boolean value) {

        // An empty key skips the write entirely; the file is not even opened.
        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.putBoolean(key, value);
        handleEdit(editor);
    }

    public static void setValue(String name, int resId, boolean value) {

        setValue(name, resIdToKey(resId), value);
    }

    public static void setValue(String name, String key, float value) {

        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.putFloat(key, value);
        handleEdit(editor);
    }

    public static void setValue(String name, int resId, float value) {

        setValue(name, resIdToKey(resId), value);
    }

    public static void setValue(String name, String key, int value) {

        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.putInt(key, value);
        handleEdit(editor);
    }

    public static void setValue(String name, int resId, int value) {

        setValue(name, resIdToKey(resId), value);
    }

    public static void setValue(String name, String key, long value) {

        if (TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.putLong(key, value);
        handleEdit(editor);
    }

    public static void setValue(String name, int resId, long value) {

        setValue(name, resIdToKey(resId), value);
    }

    public static void setValue(String name, String key, String value) {

        if (TextUtils.isEmpty(key)) return;
        // A null value leaves any stored entry as it is; remove is the call that deletes a key.
        if (value == null) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        // Leading and trailing whitespace is trimmed before storing, so "  abc " is saved and
        // later read back as "abc".
        editor.putString(key, value.trim());
        handleEdit(editor);
    }

    public static void setValue(String name, int resId, String value) {

        setValue(name, resIdToKey(resId), value);
    }


    /**
     * Returns defaultValue for an empty name or key, or when no file is available. Otherwise it
     * returns the stored boolean, or defaultValue if the key is absent.
     */
    public static boolean getValue(String name, String key, boolean defaultValue) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return defaultValue;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return defaultValue;
        // If the key holds a value of another type, SharedPreferences throws ClassCastException,
        // which reaches the caller; the same holds for the other typed getters.
        return sp.getBoolean(key, defaultValue);
    }

    public static boolean getValue(String name, int resId, boolean defaultValue) {

        return getValue(name, resIdToKey(resId), defaultValue);
    }

    public static float getValue(String name, String key, float defaultValue) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return defaultValue;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return defaultValue;
        return sp.getFloat(key, defaultValue);
    }

    public static float getValue(String name, int resId, float defaultValue) {

        return getValue(name, resIdToKey(resId), defaultValue);
    }

    public static int getValue(String name, String key, int defaultValue) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return defaultValue;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return defaultValue;
        return sp.getInt(key, defaultValue);
    }

    public static int getValue(String name, int resId, int defaultValue) {

        return getValue(name, resIdToKey(resId), defaultValue);
    }

    public static long getValue(String name, String key, long defaultValue) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return defaultValue;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return defaultValue;
        return sp.getLong(key, defaultValue);
    }

    public static long getValue(String name, int resId, long defaultValue) {

        return getValue(name, resIdToKey(resId), defaultValue);
    }

    public static String getValue(String name, String key, String defaultValue) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return defaultValue;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return defaultValue;
        return sp.getString(key, defaultValue);
    }

    public static String getValue(String name, int resId, String defaultValue) {

        return getValue(name, resIdToKey(resId), defaultValue);
    }

    /**
     * Reports whether the key exists in the file whatever its type; false for an empty name or key
     * or when no file is available.
     */
    public static boolean contains(String name, String key) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return false;

        SharedPreferences sp = getSharedPreferences(name);
        if (sp == null) return false;
        return sp.contains(key);
    }

    public static void remove(String name, String key) {

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.remove(key);
        handleEdit(editor);
    }

    /**
     * Removes every key in the named file; clear() without a name does this on the default file.
     */
    public static void clear(String name) {

        if (TextUtils.isEmpty(name)) return;

        SharedPreferences.Editor editor = getEditor(name);
        if (editor == null) return;
        editor.clear();
        handleEdit(editor);
    }

    // end with sp file name
}
