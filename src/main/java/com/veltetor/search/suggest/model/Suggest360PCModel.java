/*
 * Adapts a flat suggestion response (query, a result list of word objects, version) to
 * SuggestResult; version is not used here.
 */
package com.veltetor.search.suggest.model;

import android.text.TextUtils;

import com.veltetor.base.model.INoProGuard;

import java.util.ArrayList;
import java.util.List;

public class Suggest360PCModel implements INoProGuard ,SuggestResult{

    public String query;
    public List<SuggestWord> result;
    public String version;

    @Override
    public String getQueryWord() {
        return query;
    }

    @Override
    public List<String> getSuggestWords() {
        // Null for a missing or empty result; otherwise null or empty words are skipped.
        if (result == null || result.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (SuggestWord suggestWord : result) {
            if (!TextUtils.isEmpty(suggestWord.word)) {
                list.add(suggestWord.word);
            }
        }
        return list;
    }

    public static class SuggestWord implements INoProGuard {
        public String word;
    }
}
