/*
 * Holds a parsed nav-site response, the site envelope plus the background list, and any part
 * missing from the data stays null.
 */
package com.veltetor.homepages.model;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * 网址导航接口数据：导航站点和首页天气背景
 */
public class NavSiteBean implements INoProGuard {
    public NavSitesEnvelop envelop;
    public BackGroundData backGroundData;

    public static class BackGroundData implements INoProGuard {
        public List<BackGroundBean> mDatas;
    }

    /**
     * 首页顶部背景动画：url 为 Lottie 动画地址，isDark 为 1 时背景为深色
     */
    public static class BackGroundBean implements INoProGuard {
        public String url;
        /**
         * Kept as an int rather than a boolean.
         */
        public int isDark;
    }
}
