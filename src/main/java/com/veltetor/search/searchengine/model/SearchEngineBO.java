package com.veltetor.search.searchengine.model;

import com.veltetor.base.model.INoProGuard;

/**
 * One search engine: url is a template with one %s where the search text goes.
 */
public class SearchEngineBO implements INoProGuard {
    public String code;
    public String name;
    public String img;
    public String url;
    public long changeTimstamp;
}
