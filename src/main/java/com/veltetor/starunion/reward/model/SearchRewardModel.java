/*
 * Builds the search reward payload: fixed task labels plus the caller's trigger time, search word
 * and slide flag, under snake_case keys.
 */
package com.veltetor.starunion.reward.model;

import org.json.JSONObject;

public class SearchRewardModel implements JsonConvertible {

    /**
     * taskCat : 类型
     * taskName : 任务名称
     * triggerTime : 触发时间
     * searchWord : 搜索词
     * isSlide : 是否有滑动操作
     */

    private String taskCat = "search";
    private String taskName = "sousuojinbi";
    public long triggerTime;
    public String searchWord;
    public int isSlide;

    /**
     * Leaves triggerTime and isSlide at 0 and searchWord null, so search_word is omitted from the
     * JSON until it is set.
     */
    public SearchRewardModel() {
    }

    /**
     * Fills all three caller-supplied values in one call.
     */
    public SearchRewardModel(long triggerTime, String searchWord, int isSlide) {
        this.triggerTime = triggerTime;
        this.searchWord = searchWord;
        this.isSlide = isSlide;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_cat", taskCat);
            jsonObject.put("task_name", taskName);
            jsonObject.put("trigger_time", triggerTime);
            jsonObject.put("search_word", searchWord);
            jsonObject.put("is_slide", isSlide);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
