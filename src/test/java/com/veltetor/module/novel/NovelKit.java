package com.veltetor.module.novel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.AppDriver;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the novel tests: a local novel server that the app's HTTP client is pointed at,
 * a home page reply, and waiting for what the page shows.
 */
final class NovelKit {
    final MockWebServer server = new MockWebServer();
    /** Path to reply; a path with no reply gets a 500. */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    NovelKit() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = replies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/").toString();
        System.setProperty("http.base.override", url.substring(0, url.length() - 1));
    }

    void stop() throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    static final String HOME_PATH = "/V10/novelInfo/zhuiShu";

    /** A home page reply with a notice, a channel entry and one book list of the given title. */
    static String home(String listTitle, String bookTitle, String sex) {
        return "{\"data\":{\"notice\":{\"title\":\"Free reading week\",\"url\":\"http://m.zhuishushenqi.com/notice\"},"
                + "\"block\":[{\"title\":\"Rankings\",\"url\":\"http://m.zhuishushenqi.com/ranking\"}],"
                + "\"nodes\":[{\"title\":\"" + listTitle + "\",\"books\":[{\"_id\":\"b42\",\"title\":\"" + bookTitle
                + "\",\"author\":\"Lin\",\"sex\":\"" + sex + "\"}]}]}}";
    }

    /** The texts of the rows of the page's list. */
    static String rows(Activity activity) {
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            sb.append(AppDriver.text(list)).append(' ');
        }
        return sb.toString();
    }

    static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The shown view whose text is the given one. */
    static View shown(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds or ten seconds pass. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(what, false);
    }

    /** Waits until the page's list shows the text. */
    static void awaitRows(final Activity activity, final String text) throws Exception {
        await("rows never showed " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(activity).contains(text);
            }
        });
    }
}
