/*
 * Keeps per-day lists of read news IDs and read video IDs in preferences, each stored under its
 * own key as JSON holding today's date and the ID list. A list is returned only when its stored
 * date equals the current date. Otherwise the entry is deleted and null is returned, so read marks
 * reset each day. Saving reloads through that same check, appends one ID and rewrites the JSON
 * with today's date.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.DateUtil;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.model.INoProGuard;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ReadedUtils {

    public static ArrayList<String> getReadedNews() {
        return loadReadedIds("sp_key_readed_news");
    }

    public static void addReadedNews(String id) {
        saveReadedId("sp_key_readed_news", id);
    }


    public static ArrayList<String> getReadedVideos() {
        return loadReadedIds("sp_key_readed_video");
    }

    public static void addReadedVideo(String id) {
        saveReadedId("sp_key_readed_video", id);
    }

    /**
     * Returns null, not an empty list, when nothing is stored, when parsing yields null or when
     * the date is stale. In each of these cases the key is removed first.
     */
    private static ArrayList<String> loadReadedIds(String spKey) {
        String jsonString = PreferenceUtils.getString(Browser.getApplication(), spKey, "");
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            ReadedData data = gson.fromJson(jsonString, ReadedData.class);
            //检查日期是否是今天，不是的话，说明缓存的已读ID是旧的，应该丢弃
            if (data != null && TextUtils.equals(DateUtil.getCurrentDate(), data.date)) {
                LogUtils.i("ReadedUtils", jsonString);
                return data.ids;
            }
        }
        PreferenceUtils.remove(Browser.getApplication(), spKey);
        return null;
    }

    private static void saveReadedId(String spKey, String readedId) {
        if (TextUtils.isEmpty(readedId)) return;
        // This load also clears a stale entry, so the first save of a new day starts from an empty
        // list.
        ArrayList<String> list = loadReadedIds(spKey);
        if (list == null) list = new ArrayList<>();

        // There is no duplicate check, so adding an ID already present stores it a second time.
        list.add(readedId);

        try {
            String date = DateUtil.getCurrentDate();
            ReadedData data = new ReadedData();
            data.date = date;
            data.ids = list;
            String jsonString = new Gson().toJson(data);
            LogUtils.i("ReadedUtils", jsonString);
            PreferenceUtils.putString(Browser.getApplication(), spKey, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field names become the JSON keys. An entry without a matching date key parses with a
     * null date and is discarded as stale.
     */
    static class ReadedData implements INoProGuard {
        public String date;
        public ArrayList<String> ids;
    }

}
