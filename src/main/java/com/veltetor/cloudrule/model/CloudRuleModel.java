package com.veltetor.cloudrule.model;

import com.veltetor.base.model.INoProGuard;

/**
 * One rule file offered by the cloud-rule service: its name (abp_rule, ex_rule, white_list,
 * newjumpapp_list, white_domain, night_mode), version, download url and md5.
 */
public class CloudRuleModel implements INoProGuard {
    public String name;
    public String version;
    public String url;
    public String md5;
}
