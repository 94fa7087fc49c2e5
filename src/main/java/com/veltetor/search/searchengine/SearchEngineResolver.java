/*
 * Maps a URL to the code of the engine whose search page it is, and extracts the searched words
 * with that engine's query parameter, finding the engine again by code in SearchEngineManager's
 * list.
 */
package com.veltetor.search.searchengine;

import com.veltetor.search.searchengine.model.SearchEngineBO;

/**
 * Finds the engine code of a search URL and its searched words.
 */
public class SearchEngineResolver {

    public static String getEngineType(String url) {
        SearchEngineBO engine = SearchEngineUrlParser.parseEngine(url);
        return engine == null ? null : engine.code;
    }

    public static String getKeyword(String engineType, String url) {
        if (engineType == null) return null;
        for (SearchEngineBO engine : SearchEngineManager.getEngines()) {
            // The first engine with this code decides the parameter name.
            if (engine != null && engineType.equals(engine.code)) {
                return SearchEngineUrlParser.extractKeyword(engine, url);
            }
        }
        return null;
    }
}
