/*
 * Bridge bean whose data field carries an anti-cheating JsonConvertible and a task id. The nested
 * DataBean implements INoProGuard.
 */
package com.veltetor.starunion.taskcenterh5.bean;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jsbridge.bean.BaseBridgeBean;
import com.veltetor.starunion.reward.model.JsonConvertible;

public class GetAntiCheatingDataBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public JsonConvertible antiCheating;
        public int taskId;
    }
}
