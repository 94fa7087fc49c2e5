/*
 * Plain data object for one download record kept in the database. It holds the request (uri,
 * method, cookies, user agent, referer, header values), the target file and its place, the byte
 * counters, status, failure count and flags. Every field is public and also has a getter and
 * setter pair, so both ways of access reach the same state. DownloadDatabase hands out lists of
 * these, and the shutdown path unboxes _id to pause each one.
 */
package com.veltetor.downloadprovider.downloads;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * 持久化到数据库中的下载信息的对象
 */
public class Downloads implements INoProGuard {

    /**
     * Boxed so a record can exist without an id; callers that unbox it, such as the shutdown loop,
     * need it set first.
     */
    public Long _id;

    public String uri;

    public int method;//get \ post

    public String _data;//文件地址

    public String mimetype;

    public int destination;// 文件放的位置 指向文件放的位置

    public int control;

    public int status;// 当前的状态

    public int numfailed;// 当前失败了几次

    public long lastmod;

    public String cookiedata;

    public String useragent;//浏览器的 userAgent

    public String referer;

    public long total_bytes;// 文件总体大小

    public long current_bytes;// 文件总共下载到了多大

    public String etag;

    public String title;

    public String description;

    public int deleted;

    public int flag;

    /**
     * Header values as passed in; null unless set, as the no-argument constructor leaves it.
     */
    public List<String> header_value;

    /**
     * Leaves every field at its default: references null, numbers zero.
     */
    public Downloads() {
    }

    /**
     * The long is autoboxed into _id; every other field keeps its default.
     */
    public Downloads(long id) {
        _id = id;
    }

    /**
     * Assigns each argument to its field in order, with data going into _data; the header list is
     * stored as given, not copied.
     */
    public Downloads(Long id, String uri, int method, String data, String mimetype, int destination, int control,
                     int status, int numfailed, long lastmod, String cookiedata, String useragent, String referer,
                     long total_bytes, long current_bytes, String etag, String title, String description, int deleted, int flag,
                     List<String> header_value) {
        this._id = id;
        this.uri = uri;
        this.method = method;
        this._data = data;
        this.mimetype = mimetype;
        this.destination = destination;
        this.control = control;
        this.status = status;
        this.numfailed = numfailed;
        this.lastmod = lastmod;
        this.cookiedata = cookiedata;
        this.useragent = useragent;
        this.referer = referer;
        this.total_bytes = total_bytes;
        this.current_bytes = current_bytes;
        this.etag = etag;
        this.title = title;
        this.description = description;
        this.deleted = deleted;
        this.flag = flag;
        this.header_value = header_value;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Accessor names keep the underscores of the field names, such as get_data and getTotal_bytes.
     */
    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public int getDestination() {
        return destination;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNumfailed() {
        return numfailed;
    }

    public void setNumfailed(int numfailed) {
        this.numfailed = numfailed;
    }

    public long getLastmod() {
        return lastmod;
    }

    public void setLastmod(long lastmod) {
        this.lastmod = lastmod;
    }

    public String getCookiedata() {
        return cookiedata;
    }

    public void setCookiedata(String cookiedata) {
        this.cookiedata = cookiedata;
    }

    public String getUseragent() {
        return useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public long getTotal_bytes() {
        return total_bytes;
    }

    public void setTotal_bytes(long total_bytes) {
        this.total_bytes = total_bytes;
    }

    public long getCurrent_bytes() {
        return current_bytes;
    }

    public void setCurrent_bytes(long current_bytes) {
        this.current_bytes = current_bytes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public List<String> getHeader_value() {
        return header_value;
    }

    public void setHeader_value(List<String> header_value) {
        this.header_value = header_value;
    }

    /**
     * Prints every field except flag; cookie data and user agent appear in full, so the text
     * carries request details.
     */
    @Override
    public String toString() {
        return "Downloads{" +
            "id=" + _id +
            ", uri='" + uri + '\'' +
            ", method=" + method +
            ", _data='" + _data + '\'' +
            ", mimetype='" + mimetype + '\'' +
            ", destination=" + destination +
            ", control=" + control +
            ", status=" + status +
            ", numfailed=" + numfailed +
            ", lastmod=" + lastmod +
            ", cookiedata='" + cookiedata + '\'' +
            ", useragent='" + useragent + '\'' +
            ", referer='" + referer + '\'' +
            ", total_bytes=" + total_bytes +
            ", current_bytes=" + current_bytes +
            ", etag='" + etag + '\'' +
            ", title='" + title + '\'' +
            ", description='" + description + '\'' +
            ", deleted=" + deleted +
            ", header_value=" + header_value +
            '}';
    }

    /**
     * Returns the boxed id, which is null for a record built with the no-argument constructor
     * until set_id is called.
     */
    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
