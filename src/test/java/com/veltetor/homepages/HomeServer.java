package com.veltetor.homepages;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.shadows.ShadowLooper;

/** A local server for the home-page tests: answers each path it was given, 404 for the rest. */
final class HomeServer {
    final MockWebServer server = new MockWebServer();
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    HomeServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Object body = answers.get(request.getRequestUrl().encodedPath());
                if (body instanceof byte[]) {
                    return new MockResponse().setBody(new Buffer().write((byte[]) body));
                }
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody((String) body).setHeader("Content-Type", "application/json");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/").toString();
        System.setProperty("http.base.override", url.substring(0, url.length() - 1));
    }

    /** body: a String (sent as JSON) or a byte[] (sent as it is). */
    HomeServer answer(String path, Object body) {
        answers.put(path, body);
        return this;
    }

    void stop() throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    /** Runs the main looper (its clock too) until the condition holds or five seconds pass. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
