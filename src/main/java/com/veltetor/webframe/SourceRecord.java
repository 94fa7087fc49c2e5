package com.veltetor.webframe;

/**
 * Where a tab's page was opened from: the source type, the home page's bottom-bar item and
 * panel state at that moment, and the address and title of the home page entry. Going back to
 * home restores the home page from it.
 */
public class SourceRecord {
    private int sourceType;
    private int homeBottomBarStyle;
    private int homePageStatus;
    private String url;
    private String title;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getHomeBottomBarStyle() {
        return homeBottomBarStyle;
    }

    public void setHomeBottomBarStyle(int homeBottomBarStyle) {
        this.homeBottomBarStyle = homeBottomBarStyle;
    }

    public int getHomePageStatus() {
        return homePageStatus;
    }

    public void setHomePageStatus(int homePageStatus) {
        this.homePageStatus = homePageStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SourceRecord{sourceType=" + sourceType + ", bottomBar=" + homeBottomBarStyle
                + ", homePage=" + homePageStatus + ", url=" + url + ", title=" + title + "}";
    }
}
