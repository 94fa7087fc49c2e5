/*
 * Holds the search engine list, parsed once from the engine settings text, and the engine the user
 * picked, which is stored as JSON in the default shared preferences. getConfig is the single lazy,
 * synchronized way into the parsed settings and never returns null, so lookups still work when
 * parsing fails. Lookups by code and of the current engine fall back to getDefaultSearchEngine,
 * which in turn falls back to the first listed engine or to an empty SearchEngineBO.
 */
package com.veltetor.search.searchengine;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.DefaultConfigs;
import com.veltetor.R;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.searchengine.model.SearchEngineBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search engines of DefaultConfigs.getSearchEngineJson and the one the user chose, kept in the
 * default preferences.
 */
public class SearchEngineManager {
    private static final String KEY_ENGINE = "search_engine_current";
    /**
     * Parsed once and kept for the process; an empty SearchEngineBean is used when parsing fails
     * or yields null.
     */
    private static SearchEngineBean config;
    private static Map<String, Integer> iconMap;

    private static synchronized SearchEngineBean getConfig() {
        if (config == null) {
            try {
                config = JSON.parseObject(DefaultConfigs.getSearchEngineJson(), SearchEngineBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (config == null) {
                config = new SearchEngineBean();
            }
        }
        return config;
    }

    public static List<SearchEngineBO> getEngines() {
        SearchEngineBean bean = getConfig();
        // The bean's own list is returned, not a copy, so every caller shares the same engines; a
        // new empty list is returned when the settings have no engine list.
        if (bean.searchContent == null || bean.searchContent.data == null) {
            return new ArrayList<>();
        }
        return bean.searchContent.data;
    }

    public static SearchEngineBO getEngine(Context context, String code) {
        for (SearchEngineBO engine : getEngines()) {
            if (engine != null && TextUtils.equals(engine.code, code)) {
                return engine;
            }
        }
        // A code that matches no engine gets the default engine instead.
        return getDefaultSearchEngine();
    }

    public static SearchEngineBO getDefaultSearchEngine() {
        SearchEngineBean bean = getConfig();
        List<SearchEngineBO> engines = getEngines();
        if (bean.defaultSearchEngine != null) {
            for (SearchEngineBO engine : engines) {
                if (engine != null && TextUtils.equals(engine.code, bean.defaultSearchEngine.code)) {
                    return engine;
                }
            }
        }
        // Without a configured default or a match for it, the first listed engine is used, and
        // with no engines at all a SearchEngineBO whose fields are all unset.
        return engines.isEmpty() ? new SearchEngineBO() : engines.get(0);
    }

    public static SearchEngineBO getDefaultEngine(Context context) {
        return getDefaultSearchEngine();
    }

    public static String getDefaultEngineUrl(Context context) {
        return getDefaultSearchEngine().url;
    }

    public static SearchEngineBO getCurrentEngine(Context context) {
        Context ctx = context != null ? context : Browser.getApplication();
        // The stored value is a whole engine as JSON, so the saved engine is returned as stored
        // rather than looked up in the current list.
        String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_ENGINE, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                SearchEngineBO engine = JSON.parseObject(json, SearchEngineBO.class);
                // A stored engine that fails to parse or has an empty url is passed over for the
                // default.
                if (engine != null && !TextUtils.isEmpty(engine.url)) {
                    return engine;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getDefaultSearchEngine();
    }

    public static void saveEngine(Context context, SearchEngineBO engine) {
        if (engine == null) return;
        Context ctx = context != null ? context : Browser.getApplication();
        // apply writes to disk in the background, and a later getCurrentEngine in the same process
        // already reads the new value from the in-memory preferences.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(KEY_ENGINE, JSON.toJSONString(engine)).apply();
    }

    public static void setSearchEngine(Context context, SearchEngineBO engine) {
        saveEngine(context, engine);
    }

    public static boolean isBaiduSearch(Context context) {
        // Compares case-insensitively with the current engine's code; a null code gives false.
        return "Baidu".equalsIgnoreCase(getCurrentEngine(context).code);
    }

    /**
     * Icons shipped with the app for the built-in engines, keyed by the engine's img.
     */
    public static synchronized Map<String, Integer> getLocalIconMap() {
        // Built once from the engine list on the first call; engines with other codes, or without
        // img or code, get no entry.
        if (iconMap == null) {
            iconMap = new HashMap<>();
            for (SearchEngineBO engine : getEngines()) {
                if (engine == null || engine.img == null || engine.code == null) continue;
                switch (engine.code) {
                    case "Shenma":
                        iconMap.put(engine.img, R.drawable.search_engine_shenma);
                        break;
                    case "Baidu":
                        iconMap.put(engine.img, R.drawable.search_engine_baidu);
                        break;
                    case "Sogou":
                        iconMap.put(engine.img, R.drawable.search_engine_sogou);
                        break;
                    case "Google":
                        iconMap.put(engine.img, R.drawable.search_engine_google);
                        break;
                    default:
                        break;
                }
            }
        }
        return iconMap;
    }

    public static Map<String, Integer> getIconMap() {
        return getLocalIconMap();
    }
}
