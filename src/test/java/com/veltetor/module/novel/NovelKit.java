package com.veltetor.module.novel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppDriver;
import com.veltetor.utils.IntentLauncher;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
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
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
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

    /** The novel home as IntentLauncher.openNovelHome opens it (a jump link's way), past the start screen. */
    static Activity openHome() throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the start screen's own starts
        }
        IntentLauncher.openNovelHome();
        return AppDriver.start(shadowOf(AppDriver.app()).getNextStartedActivity());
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

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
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

    /**
     * Plays the reader page that NovelLocalLoader opens in its hidden WebView (no page loads
     * here): the page finishes loading, then answers the loader's script with its shelf.
     */
    static void readerPageAnswers(NovelBookshelfActivity shelf, String shelfJson) throws Exception {
        Field loader = NovelBookshelfActivity.class.getDeclaredField("syncManager");
        Field webView = NovelLocalLoader.class.getDeclaredField("webView");
        loader.setAccessible(true);
        webView.setAccessible(true);
        WebView web = (WebView) webView.get(loader.get(shelf));
        shadowOf(web).getWebViewClient().onPageFinished(web, NovelLocalLoader.READER_URL);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSON.toJSONString(shelfJson));
        ShadowLooper.idleMainLooper();
    }

    /** A shelf of the reader page's local storage: id, title and chapter of each book. */
    static String shelf(Object... idTitleChapter) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < idTitleChapter.length; i += 3) {
            sb.append(i > 0 ? "," : "").append("{\"_id\":\"").append(idTitleChapter[i]).append("\",\"title\":\"")
                    .append(idTitleChapter[i + 1]).append("\",\"chapterIndexCache\":").append(idTitleChapter[i + 2]).append('}');
        }
        return sb.append(']').toString();
    }

    /** Taps the text as a user does: the click goes to the view around it that takes clicks. */
    static void tap(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        View view = shown(activity, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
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

    /** Waits, running the main looper, for the next request to the path; gives its form body. */
    String awaitRequest(String path) throws Exception {
        RecordedRequest[] found = new RecordedRequest[1];
        await("no request to " + path, () -> {
            for (RecordedRequest request; found[0] == null && (request = requests.poll()) != null; ) {
                found[0] = path.equals(request.getRequestUrl().encodedPath()) ? request : null;
            }
            return found[0] != null;
        });
        return found[0].getBody().readUtf8();
    }

    /** Waits until the page's list shows the text. */
    static void awaitRows(Activity activity, String text) throws Exception {
        await("rows never showed " + text, () -> rows(activity).contains(text));
    }
}
