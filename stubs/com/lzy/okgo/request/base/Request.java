// Stand-in for okgo's Request (com.lzy.okgo, not served by any registry): what one call of
// com.network.http.HttpClient asks for (method, url, params, tag, timeout, cache time). The callbacks get
// it in onStart; HttpClient turns it into an okhttp3 call.
package com.lzy.okgo.request.base;

import com.lzy.okgo.model.HttpParams;

public class Request<T, R extends Request> {

    private final String method;
    private final String url;
    private final HttpParams params;
    private Object tag;
    private long timeoutMillis;
    private long cacheSeconds;

    public Request(String method, String url, HttpParams params) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new HttpParams() : params;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A timeout for this call alone; 0 keeps the client's. */
    @SuppressWarnings("unchecked")
    public R timeout(long millis) {
        this.timeoutMillis = millis;
        return (R) this;
    }

    /** How long an answer to the same url and params is served again without a call; 0 caches nothing. */
    @SuppressWarnings("unchecked")
    public R cacheTime(long seconds) {
        this.cacheSeconds = seconds;
        return (R) this;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    public Object getTag() {
        return tag;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public long getCacheTime() {
        return cacheSeconds;
    }
}
