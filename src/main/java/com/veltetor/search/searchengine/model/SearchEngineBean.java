/*
 * A plain data target for fastjson: its public fields are filled by name from the engine settings
 * text, and the nested classes mirror its sub-objects.
 */
package com.veltetor.search.searchengine.model;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * The search engine settings text (DefaultConfigs.getSearchEngineJson).
 */
public class SearchEngineBean implements INoProGuard {
    public int stat;
    public int errorCode;
    public SuggestType searchSuggestType;
    /**
     * SearchEngineManager uses its code to pick the default from searchContent.data.
     */
    public DefaultEngine defaultSearchEngine;
    public SearchContent searchContent;

    public static class SuggestType implements INoProGuard {
        public String version;
        public int type;
    }

    public static class DefaultEngine implements INoProGuard {
        public String code;
        public int changenum;
        public String version;
    }

    public static class SearchContent implements INoProGuard {
        public String version;
        public List<SearchEngineBO> data;
    }
}
