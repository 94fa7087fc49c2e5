/*
 * Holds one keyword hit (keyword, remaining time, source and click positions) and serialises it,
 * turning the list field into a JSON array.
 */
package com.veltetor.starunion.reward.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordRewardModel implements JsonConvertible {

    public String keyword; //命中的keyword
    public long remainTime;//剩余时间
    public int from;//命中的来源
    public List<String> clickPos;//点击的位置数组

    public KeywordRewardModel(String keyword, long remainTime, int from, List<String> clickPos) {
        this.keyword = keyword;
        this.remainTime = remainTime;
        this.from = from;
        this.clickPos = clickPos;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("remainTime", remainTime);
            jsonObject.put("from", from);
            // With a null list the click_pos key is left out; an empty list yields an empty array.
            if (clickPos != null) {
                JSONArray jsonArray = new JSONArray();
                for (String pos : clickPos) {
                    jsonArray.put(pos);
                }
                jsonObject.put("click_pos", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other models, a failure here returns null rather than a partly filled
            // object, so callers must check the result.
            return null;
        }

        return jsonObject;
    }
}
