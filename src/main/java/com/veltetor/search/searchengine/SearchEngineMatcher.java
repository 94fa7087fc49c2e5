package com.veltetor.search.searchengine;

import android.text.TextUtils;

import com.veltetor.search.searchengine.model.SearchEngineBO;

/**
 * Matches texts and URLs against the engines' search pages.
 */
public class SearchEngineMatcher {

    public static SearchEngineBO matchEngine(String text) {
        SearchEngineBO engine = SearchEngineUrlParser.parseEngine(text);
        return SearchEngineUrlParser.isSearchUrl(engine, text) ? engine : null;
    }

    /**
     * An empty text, or one that is itself an engine's search page, is no search keyword.
     */
    public static boolean isExcluded(SearchEngineBO engine, String keyword) {
        return TextUtils.isEmpty(keyword) || engine != null;
    }

    public static boolean isSearchUrl(String url) {
        return matchEngine(url) != null;
    }
}
