/*
 * Mutable holder for one page view's statistics, copied field by field by reportPageStat. Its
 * String fields start empty, except urlType, which starts null. A page whose url or title is empty
 * is never reported.
 */
package com.veltetor.stats;

public class PageStatInfo {

    public String url = "";
    public String title = "";
    public String dataType = "";
    public String newsType = "";
    public String keywords = "";
    public int pageTime;
    public String videoType = "";
    public int duration;
    public int playCount;
    public boolean share;
    public String userPlayAct = "";
    public String adHost = "";
    public String adSrc = "";
    public String adTag = "";
    public boolean sendComment;
    public String notInterest = "";
    public String extraField = "";
    public String urlType;
    public boolean adMarkStatusFlag = false;

}
