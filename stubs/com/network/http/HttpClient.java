// The app's one static HTTP client (its source is not part of the first commit), an okgo-style wrapper
// that hands the work to okhttp3. request* and post send the params as a POST form, requestByTag and
// download as a GET query. Callbacks come on the main thread; a failed call reaches onError, then
// onFinish; a cancelled call reports nothing. The code's hosts are placeholders: when the system property
// "http.base.override" is set (e.g. http://127.0.0.1:8080), every request's scheme, host and port are
// replaced by it, so a run can be pointed at a server on this machine.
package com.network.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each public call builds a Request and passes it to execute. execute first reports onStart on the
 * main thread, then builds the okhttp3 request; a malformed URL goes to onError with code -1. If a
 * cache time is set and answerCache holds an unexpired entry, that entry answers the request.
 * Otherwise the call is queued on the lazily built shared client, or on a copy of it that uses the
 * request's own timeout. Successful answers to cached requests are read into memory, stored under
 * a key made of the method, URL and form fields, and replayed as a new 200 response with fromCache
 * set. deliver converts the body on the background thread, and it and deliverError post their
 * callbacks through onMain.
 */
public class HttpClient {

    public static final String BASE_OVERRIDE_PROPERTY = "http.base.override";
    private static final long DEFAULT_TIMEOUT_MILLIS = 15000;

    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, CachedAnswer> answerCache = new HashMap<>();

    public static void init(Application application) {
        getClient();
    }

    public static void request(String url, HttpParams params, AbsCallback callback) {
        execute(new Request("POST", url, params), callback);
    }

    public static void requestWithTag(String url, HttpParams params, AbsCallback callback, Object tag) {
        execute(new Request("POST", url, params).tag(tag), callback);
    }

    public static void requestWithTimeout(String url, HttpParams params, AbsCallback callback, long timeout) {
        execute(new Request("POST", url, params).timeout(timeout), callback);
    }

    public static void requestWithTagAndTimeout(String url, HttpParams params, AbsCallback callback, Object tag, long timeout) {
        execute(new Request("POST", url, params).tag(tag).timeout(timeout), callback);
    }

    public static void requestByTag(Object tag, String url, HttpParams params, AbsCallback callback) {
        execute(new Request("GET", url, params).tag(tag), callback);
    }

    public static void requestWithCacheTime(String url, HttpParams params, AbsCallback callback, Object tag, long cacheSeconds) {
        execute(new Request("POST", url, params).tag(tag).cacheTime(cacheSeconds), callback);
    }

    public static void post(String url, HttpParams params, AbsCallback callback) {
        execute(new Request("POST", url, params), callback);
    }

    public static void download(String url, FileCallback callback) {
        execute(new Request("GET", url, null), callback);
    }

    /** Cancels the queued and running calls made with this tag. */
    public static void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        OkHttpClient okHttpClient = getClient();
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    private static void execute(final Request request, final AbsCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(request);
                }
            }
        });
        final okhttp3.Request httpRequest;
        try {
            httpRequest = buildHttpRequest(request);
        } catch (IllegalArgumentException e) {
            deliverError(callback, -1, e);
            return;
        }
        OkHttpClient okHttpClient = getClient();
        final String cacheKey = request.getCacheTime() > 0 ? cacheKey(httpRequest) : null;
        if (cacheKey != null) {
            final CachedAnswer cached;
            synchronized (answerCache) {
                cached = answerCache.get(cacheKey);
            }
            if (cached != null && System.currentTimeMillis() < cached.expiresAt) {
                okHttpClient.dispatcher().executorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, cached.toResponse(httpRequest), true, null);
                    }
                });
                return;
            }
        }
        if (request.getTimeout() > 0) {
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        final long cacheSeconds = request.getCacheTime();
        okHttpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverError(callback, -1, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    response.close();
                    return;
                }
                if (cacheKey != null && response.isSuccessful() && response.body() != null) {
                    CachedAnswer answer;
                    try {
                        answer = new CachedAnswer(response.body().contentType(), response.body().bytes(),
                                System.currentTimeMillis() + cacheSeconds * 1000);
                    } catch (IOException e) {
                        response.close();
                        deliverError(callback, response.code(), e);
                        return;
                    }
                    synchronized (answerCache) {
                        answerCache.put(cacheKey, answer);
                    }
                    response = answer.toResponse(httpRequest);
                }
                deliver(callback, response, false, call);
            }
        });
    }

    /**
     * Runs on okhttp's thread: converts the answer there, then reports on the main thread. A call
     * cancelled meanwhile reports nothing.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(final AbsCallback callback, Response response, final boolean fromCache, Call call) {
        if (!response.isSuccessful()) {
            response.close();
            deliverError(callback, response.code(), new IOException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        if (callback == null) {
            response.close();
            return;
        }
        final int code = response.code();
        final Object body;
        try {
            body = callback.convertResponse(response);
        } catch (Throwable e) {
            response.close();
            if (call == null || !call.isCanceled()) {
                deliverError(callback, code, e);
            }
            return;
        }
        response.close();
        if (call != null && call.isCanceled()) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(com.lzy.okgo.model.Response.success(fromCache, body, code));
                callback.onFinish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliverError(final AbsCallback callback, final int code, final Throwable e) {
        if (callback == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(com.lzy.okgo.model.Response.error(code, e));
                callback.onFinish();
            }
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** GET carries the params in the query, POST as a form. */
    private static okhttp3.Request buildHttpRequest(Request request) {
        HttpUrl url = HttpUrl.get(request.getUrl());
        String base = System.getProperty(BASE_OVERRIDE_PROPERTY);
        if (base != null && !base.isEmpty()) {
            HttpUrl baseUrl = HttpUrl.get(base);
            url = url.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(request.getTag());
        Map<String, List<String>> params = request.getParams().urlParamsMap;
        if ("GET".equals(request.getMethod())) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    urlBuilder.addQueryParameter(entry.getKey(), value);
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return builder.url(url).post(form.build()).build();
    }

    private static String cacheKey(okhttp3.Request httpRequest) {
        StringBuilder key = new StringBuilder(httpRequest.method()).append(' ').append(httpRequest.url());
        if (httpRequest.body() instanceof FormBody) {
            FormBody form = (FormBody) httpRequest.body();
            for (int i = 0; i < form.size(); i++) {
                key.append('\n').append(form.name(i)).append('=').append(form.value(i));
            }
        }
        return key.toString();
    }

    private static class CachedAnswer {
        final MediaType contentType;
        final byte[] bytes;
        final long expiresAt;

        CachedAnswer(MediaType contentType, byte[] bytes, long expiresAt) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.expiresAt = expiresAt;
        }

        Response toResponse(okhttp3.Request request) {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(contentType, bytes)).build();
        }
    }
}
