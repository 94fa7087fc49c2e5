/*
 * Event holding the new navigation site list in envelop, stored as given and not copied.
 */
package com.veltetor.utils.eventmodel;

import com.veltetor.homepages.model.NavSite;

import java.util.List;

/**
 * desc：网址导航数据变化，携带新的站点列表
 */
public class NavSiteUpdateEvent {
    public List<NavSite> envelop;

    public NavSiteUpdateEvent(List<NavSite> envelop) {
        this.envelop = envelop;
    }
}
