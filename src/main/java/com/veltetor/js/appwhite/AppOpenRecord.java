/*
 * Stores one user decision about opening an app from a URL: the package, the normalized URL and
 * the time it was recorded. recordVisit builds these; persisted ones act as allow records and
 * cached ones as skip records, and resolveJumpOperation matches both by package and domain.
 */
package com.veltetor.js.appwhite;

/**
 * Record of an application opened for a URL, with the time it was recorded.
 */
public class AppOpenRecord {
    /**
     * This stays null for records built in recordVisit.
     */
    public Long id;
    public String packageName;
    public String url;
    /**
     * Milliseconds from System.currentTimeMillis; the shown matching code does not read it.
     */
    public long time;

    public AppOpenRecord(Long id, String packageName, String url, long time) {
        this.id = id;
        this.packageName = packageName;
        this.url = url;
        this.time = time;
    }

    public AppOpenRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
