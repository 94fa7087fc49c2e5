/*
 * Holds the ad configuration that OpenScreenAdManager stores as JSON and fastjson maps back by
 * public field name; chaping feeds InsertScreenAdView, while kaiping and kaipingHot go to the
 * open-screen rule filters.
 */
package com.veltetor.homepages.insertscreen;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

public class OperationADNetData implements INoProGuard
{
    public AdBean chaping;
    public AdBean kaiping;

	public AdBean kaipingHot;
    public static class AdBean implements INoProGuard {
        public int version;
        public int duration;
        public int frequency;
        public int totalTimes;
        public int aid;
        public int backgroundRuntime;
        public static class RuleBean implements INoProGuard{
	        public int proportion;
	        public int id;
	        public String adtype;
	        public String url;
        }
	    public List<RuleBean> rules;

        public static class OperationDataBean implements INoProGuard{
            public String img;
	        /**
	         * In onImageClick, 2 opens the link after login, 3 opens it as an H5 page, and any
	         * other value opens a web page.
	         */
	        public String jumpType;
	        public String url;
	        public String title;
            /**
             * Seconds since the epoch; hasCachedAd uses an entry only while sdate is at most now
             * and now is below edate.
             */
            public int sdate;
            public int edate;
            /**
             * Compared against the MD5 of the cached image file before that image may be shown.
             */
            public String md5;
        }
        public List<OperationDataBean> data;
    }
}
