/*
 * Holder for one history row; the constructor sets every field and the getters only read them. The
 * id is kept as a string, and the favicon array is returned as held, not copied.
 */
package com.veltetor.browser.history;

/**
 * One visited page of the history table.
 */
public class HistoryItem {
    private String id;
    private String title;
    private String url;
    private byte[] favicon;
    private long date;

    public HistoryItem(String id, String title, String url, byte[] favicon, long date) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.favicon = favicon;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getFavicon() {
        return favicon;
    }

    public long getDate() {
        return date;
    }
}
