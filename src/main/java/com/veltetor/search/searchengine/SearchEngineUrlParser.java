package com.veltetor.search.searchengine;

import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.search.searchengine.model.SearchEngineBO;

/**
 * Tells whether a URL is the search page of one of the engines, and which words it searched.
 */
public class SearchEngineUrlParser {

    /**
     * The engine whose url template has the host and path of this URL, or null.
     */
    public static SearchEngineBO parseEngine(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        for (SearchEngineBO engine : SearchEngineManager.getEngines()) {
            if (engine == null || TextUtils.isEmpty(engine.url)) continue;
            Uri template = Uri.parse(engine.url);
            if (TextUtils.equals(template.getHost(), uri.getHost())
                    && TextUtils.equals(template.getPath(), uri.getPath())
                    && getQueryName(engine) != null) {
                return engine;
            }
        }
        return null;
    }

    public static boolean isSearchUrl(SearchEngineBO engine, String url) {
        return !TextUtils.isEmpty(extractKeyword(engine, url));
    }

    /**
     * The searched words of the URL, or null when it is not this engine's search.
     */
    public static String extractKeyword(SearchEngineBO engine, String url) {
        String name = getQueryName(engine);
        if (name == null || TextUtils.isEmpty(url)) return null;
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The name of the query parameter whose value is %s in the engine's url template.
     */
    private static String getQueryName(SearchEngineBO engine) {
        if (engine == null || TextUtils.isEmpty(engine.url)) return null;
        // Read undecoded: decoding turns the template's "%s" into a replacement character.
        String query = Uri.parse(engine.url).getEncodedQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.endsWith("=%s")) {
                return pair.substring(0, pair.length() - 3);
            }
        }
        return null;
    }
}
