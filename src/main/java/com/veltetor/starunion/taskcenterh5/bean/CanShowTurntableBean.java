package com.veltetor.starunion.taskcenterh5.bean;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jsbridge.bean.BaseBridgeBean;

/**
 * Bridge reply telling the page whether the turntable may show (canShow 1) or not (0).
 */
public class CanShowTurntableBean extends BaseBridgeBean {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public int canShow;
    }
}
