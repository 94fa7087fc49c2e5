/*
 * Holder for one bookmark row; the constructor sets every field and the getters only read them.
 * folderFlag keeps the string as stored in the table, and BookmarkSyncHelper reads category to
 * leave out saved news. The favicon array is returned as held, not copied.
 */
package com.veltetor.browser.bookmark;

/**
 * One row of the bookmarks table: a link ("0") or a folder ("1").
 */
public class BookmarkItem {
    private String key;
    private String title;
    private String url;
    private String folderFlag;
    private String category;
    private byte[] favicon;

    public BookmarkItem(String key, String title, String url, String folderFlag, String category, byte[] favicon) {
        this.key = key;
        this.title = title;
        this.url = url;
        this.folderFlag = folderFlag;
        this.category = category;
        this.favicon = favicon;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFolderFlag() {
        return folderFlag;
    }

    public String getCategory() {
        return category;
    }

    public byte[] getFavicon() {
        return favicon;
    }
}
