/*
 * Adapts a response that holds the query in q and the suggestion strings in s to SuggestResult,
 * passing both through unchanged.
 */
package com.veltetor.search.suggest.model;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

public class SuggestBaiduModel implements INoProGuard, SuggestResult {

    public String q;
    public List<String> s;

    @Override
    public String getQueryWord() {
        return q;
    }


    @Override
    public List<String> getSuggestWords() {
        return s;
    }
}
