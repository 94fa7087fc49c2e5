package com.veltetor.cloudrule.model;

import com.veltetor.base.model.INoProGuard;

import java.util.ArrayList;

/**
 * Answer of the cloud-rule request: stat 1 means success, data lists the rule files.
 */
public class CloudRuleResultModel implements INoProGuard {
    public int stat;
    public ArrayList<CloudRuleModel> data;
}
