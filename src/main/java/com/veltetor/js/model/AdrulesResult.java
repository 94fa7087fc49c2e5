package com.veltetor.js.model;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.cloudrule.model.CloudRuleModel;

import java.util.ArrayList;

/**
 * Answer of the cloud rules request for application jumps: a status text ("SUCCESS" when the
 * request worked) and the rule files on offer.
 */
public class AdrulesResult implements INoProGuard {
    private String status;
    private ArrayList<CloudRuleModel> more;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CloudRuleModel> getMore() {
        return more;
    }

    public void setMore(ArrayList<CloudRuleModel> more) {
        this.more = more;
    }
}
