/*
 * Builds the check-in tracking payload: two fixed task labels plus the button, trigger time and
 * click position that the caller fills in, all under snake_case JSON keys.
 */
package com.veltetor.starunion.reward.model;

import org.json.JSONObject;

/**
 * 签到任务需要的埋点参数
 */
public class CheckInRewardModel implements JsonConvertible {
    private String taskCat = "click";//任务类型 click
    private String taskName = "qiandao";//任务分类 qiandao
    public String button;//按钮
    public long triggerTime;//调用时间
    public String clickPos;//点击地方


    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_cat", taskCat);
            jsonObject.put("task_name", taskName);
            // Android's JSONObject.put drops the key when the value is null, so an unset button or
            // clickPos is simply left out.
            jsonObject.put("button", button);
            jsonObject.put("trigger_time", triggerTime);
            jsonObject.put("click_pos", clickPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
