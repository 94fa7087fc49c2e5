/*
 * Holds one keyword and turns it into a JSON object with a single "keyword" entry, returning null
 * instead if the put throws.
 */
package com.veltetor.starunion.livetask;

import com.veltetor.starunion.reward.model.JsonConvertible;

import org.json.JSONObject;

public class KeywordPayload implements JsonConvertible {
    public String keyword;

    public KeywordPayload(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
