/*
 * Adapts a JSON suggestion response that nests its words under data.sug to SuggestResult. fastjson
 * maps each entry's display_word key to displayWord. getQueryWord returns data.query, or null when
 * data is missing.
 */
package com.veltetor.search.suggest.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;

import java.util.ArrayList;
import java.util.List;

public class Suggest360MobileModel implements INoProGuard, SuggestResult {

    public SuggestData data;

    @Override
    public String getQueryWord() {
        return data != null ? data.query : null;
    }


    @Override
    public List<String> getSuggestWords() {
        // Returns null rather than an empty list when there is nothing to read. Entries with an
        // empty displayWord are dropped, so the list can still come back empty.
        if (data == null || data.sug == null || data.sug.isEmpty()) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (SuggestData.Suggest suggest : data.sug) {
            if (!TextUtils.isEmpty(suggest.displayWord)) {
                list.add(suggest.displayWord);
            }
        }
        return list;
    }

    public static class SuggestData implements INoProGuard {
        public String query;
        public List<Suggest> sug;

        public static class Suggest implements INoProGuard {
            @JSONField(name = "display_word")
            public String displayWord;
        }
    }
}
