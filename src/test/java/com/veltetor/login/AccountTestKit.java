package com.veltetor.login;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.veltetor.AppDriver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the rewards and account tests: a local server that answers by path (the HTTP clients
 * send every request there through "http.base.override"), waiting for replies that come back on
 * the main looper, and the text of the last toast.
 */
public final class AccountTestKit {
    private AccountTestKit() {
    }

    /** A server on 127.0.0.1 answering each path with the body put for it (404 otherwise). */
    public static final class Server extends Dispatcher {
        public final MockWebServer web = new MockWebServer();
        private final Map<String, String> bodies = new HashMap<>();
        public final Map<String, RecordedRequest> seen = new HashMap<>();

        public Server() throws IOException {
            java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
            web.setDispatcher(this);
            web.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty("http.base.override", web.url("/").toString());
        }

        public Server answer(String path, String body) {
            bodies.put(path, body);
            return this;
        }

        @Override
        public synchronized MockResponse dispatch(RecordedRequest request) {
            String path = request.getRequestUrl().encodedPath();
            seen.put(path, request);
            String body = bodies.get(path);
            return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
        }

        /** Forgets the requests seen so far. */
        public synchronized void forget() {
            seen.clear();
        }

        public synchronized RecordedRequest got(String path) {
            return seen.get(path);
        }

        /** The form field or query parameter of the request last sent to the path. */
        public String param(String path, String name) {
            RecordedRequest request = got(path);
            String query = request.getRequestUrl().queryParameter(name);
            if (query != null) {
                return query;
            }
            for (String pair : request.getBody().clone().readUtf8().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return okhttp3.HttpUrl.parse("http://h/?v=" + (kv.length > 1 ? kv[1] : "")).queryParameter("v");
                }
            }
            return null;
        }

        public void stop() throws IOException {
            System.clearProperty("http.base.override");
            web.shutdown();
        }
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 5 s");
    }

    /** Lets replies already on their way arrive (when no state change tells that they did). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text the last toast shows, from its own view when it has one. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() != null ? AppDriver.text(toast.getView()).replaceAll("[\\[\\]]", "")
                : ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity of that type that the app asked for last (skipping other starts). */
    public static Activity started(Class<? extends Activity> type) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return AppDriver.start(intent);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * What a page in the WebView does to call the app: sends {method, params} to the bridge
     * handler of that name through the bridge's JavaScript interface. Returns the answer that the
     * app sent back to the page, or null.
     */
    public static String pageCalls(android.webkit.WebView web, String handler, String method, String params)
            throws Exception {
        org.json.JSONObject data = new org.json.JSONObject().put("method", method).put("params", params);
        org.json.JSONObject message = new org.json.JSONObject().put("handlerName", handler)
                .put("data", data.toString()).put("callbackId", "cb" + System.nanoTime());
        Object endpoint = shadowOf(web).getJavascriptInterface("jsBridgeNative");
        java.lang.reflect.Method send = endpoint.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        String before = shadowOf(web).getLastEvaluatedJavascript();
        send.invoke(endpoint, message.toString());
        ShadowLooper.idleMainLooper();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        if (script == null || script.equals(before) || !script.contains(message.getString("callbackId"))) {
            return null;
        }
        String json = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.lastIndexOf(')'));
        return new org.json.JSONObject(json).optString("responseData", null);
    }

    /** The first view of that type in the tree. */
    public static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
