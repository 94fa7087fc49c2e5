/*
 * Same payload shape as the check-in model, here for the click task. taskName is public, so
 * callers may replace the default label.
 */
package com.veltetor.starunion.reward.model;

import org.json.JSONObject;

public class ClickRewardModel implements JsonConvertible {

    private String taskCat = "click";//任务类型，click
    public String taskName = "zhengdianlingqu";//任务分类
    /**
     * The empty-string default keeps the button key in the JSON unless a caller sets it to null.
     */
    public String button = "";//按钮，默认为空
    public long triggerTime;//调用时间
    public String clickPos;//点击的地方

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_cat", taskCat);
            jsonObject.put("task_name", taskName);
            jsonObject.put("button", button);
            jsonObject.put("trigger_time", triggerTime);
            jsonObject.put("click_pos", clickPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
