package com.veltetor.search.suggest.model;

import java.util.List;

/**
 * One engine's parsed suggestion response, mapped onto these two getters.
 */
public interface SuggestResult {

    /**
     * query word
     *
     * @return null or query string
     */
    String getQueryWord();

    /**
     * suggest word list
     *
     * @return null or suggest list
     */
    List<String> getSuggestWords();
}
