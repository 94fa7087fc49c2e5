package com.veltetor.starunion.taskcenterh5.bean;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jsbridge.bean.BaseBridgeBean;

/**
 * Bridge reply carrying the encrypted common parameters of a task.
 */
public class GetStarCommonDataBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String encryptText;
    }
}
