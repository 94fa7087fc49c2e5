package com.veltetor.search.searchengine;

import com.veltetor.search.suggest.model.SuggestModel;

/**
 * What a suggestion row asks of the search box: put a text into it, or open the row.
 */
public interface SearchCallback {
    void fillSearchBox(String text);

    void openSuggestion(SuggestModel model);
}
