package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * 网址导航数据：版本、行数和站点列表
 */
public class NavSitesEnvelop implements INoProGuard {
    @JSONField(name = "v")
    public String versionCode;
    public int rowsCount;
    public List<NavSite> data;
    /**
     * Set locally after a network load; true when the home page must redraw the sites.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean shouldRefresh;
}
