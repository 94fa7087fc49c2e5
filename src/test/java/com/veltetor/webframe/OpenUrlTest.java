/*
 * Tests what happens around loading an address in a tab. Addresses enter through Pages.open, and
 * the WebView's reports are played by hand on the shadow's WebViewClient and WebChromeClient. A
 * MockWebServer answers the app's HTTP, reached either by its own URL or through the
 * http.base.override system property. Background work such as the history write, the ad rules load
 * and the blacklist check is waited for with Pages.await, which idles the main looper and sleeps
 * between checks.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.webframe.tab.PageView;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Opening an address in a tab: the load, the history, the ad blocker, the blacklist check and the error page. */
@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {
    /**
     * Started only by the tests that need it; tearDown shuts it down either way.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The property is cleared after every test so that a later test in the same JVM does not
        // send requests to a stopped server.
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    @Test
    public void anAddressOpensInTheTabShowsInTheAddressBarAndGoesIntoTheHistory() throws Exception {
        server.start();
        String url = server.url("/news/today.html").toString();
        BrowserActivity browser = AppDriver.startBrowser();

        PageView page = Pages.open(url);
        // Pages.open must already have made the WebView load the address before any page events
        // are replayed.
        assertEquals(url, Pages.lastLoaded(page));
        assertTrue(page.getWebView().isShown());
        Pages.load(page, url);

        // The address bar title shows the URL because Pages.load reports the URL as the page title
        // too.
        assertEquals(url, ((TextView) browser.findViewById(R.id.web_address_title)).getText().toString());
        // The history row is written off the main thread, so the query is retried until a row with
        // this exact url exists. The cursor is closed on every try.
        assertTrue(Pages.await(() -> {
            Cursor c = browser.getContentResolver().query(HistoryUris.CONTENT_URI, null, "url = ?", new String[]{url}, null);
            boolean found = c != null && c.moveToFirst();
            if (c != null) {
                c.close();
            }
            return found;
        }));
    }

    @Test
    public void requestsOnTheAdRulesAreBlockedAndCountedOnTheBadge() throws Exception {
        try (FileOutputStream out = AppDriver.app().openFileOutput("libadblockrules.txt", 0)) {
            // Two rules in adblock filter syntax: block every request to ads.example, except those
            // under ads.example/allowed/.
            out.write("||ads.example^\n@@||ads.example/allowed/\n".getBytes("UTF-8"));
        }
        BrowserActivity browser = AppDriver.startBrowser();
        // The rules file is read in the background, so the test waits until AdBlockManager2
        // reports it loaded before any request is checked.
        assertTrue(Pages.await(AdBlockManager2::isLoaded));
        PageView page = Pages.open("http://shop.example/");
        WebView web = page.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page start is reported before any request. The page finish below is what brings the
        // count to the badge.
        client.onPageStarted(web, "http://shop.example/", null);

        WebResourceResponse blocked = client.shouldInterceptRequest(web, "http://ads.example/banner.js");
        assertNotNull(blocked);
        // A blocked request gets a response whose stream is empty, so the first read returns -1 at
        // once.
        assertEquals(-1, blocked.getData().read());
        assertNull(client.shouldInterceptRequest(web, "http://ads.example/allowed/logo.png"));
        // Null lets the WebView fetch normally: neither the exception rule's path nor the page's
        // own host is blocked.
        assertNull(client.shouldInterceptRequest(web, "http://shop.example/app.js"));

        client.onPageFinished(web, "http://shop.example/");
        TextView badge = browser.findViewById(R.id.web_address_badge);
        assertTrue(Pages.await(badge::isShown));
        // Exactly one request was blocked, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aSiteTheSafetyServerBlacklistsGetsTheBlockPageOthersStay() throws Exception {
        List<String> checked = new CopyOnWriteArrayList<>();
        // The dispatcher answers only the blacklist check path. It records each form body and
        // replies blacklisted 1 only when the body names host bad.example. Any other path gets
        // 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/api/blacklist/check")) {
                    return new MockResponse().setResponseCode(404);
                }
                String form = request.getBody().readUtf8();
                checked.add(form);
                int bad = form.contains("host=bad.example") ? 1 : 0;
                return new MockResponse().setBody("{\"code\":200,\"data\":{\"blacklisted\":" + bad + "}}");
            }
        });
        server.start();
        // The override points the app's API calls at the mock server, and it is set before the
        // browser starts.
        System.setProperty("http.base.override", server.url("/").toString());
        AppDriver.startBrowser();

        PageView page = Pages.open("http://good.example/a.html");
        Pages.load(page, "http://good.example/a.html");
        // The check is a form post carrying the URL encoded (':' as %3A, '/' as %2F) and the bare
        // host.
        assertTrue(Pages.await(() -> checked.contains("url=http%3A%2F%2Fgood.example%2Fa.html&host=good.example")));
        // Sleeping 300 ms and idling give a late answer time to replace the page before the test
        // checks that good.example stayed loaded.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("http://good.example/a.html", Pages.lastLoaded(Pages.current()));

        page = Pages.open("http://bad.example/b.html");
        Pages.load(page, "http://bad.example/b.html");
        // For bad.example, the tab ends up loading the bundled blacklist page asset.
        assertTrue(Pages.await(() -> "file:///android_asset/html/blacklist_page.html".equals(Pages.lastLoaded(Pages.current()))));
    }

    @Test
    public void aFailedPageShowsTheErrorPageWhoseRefreshLoadsItAgainOrSaysThereIsNoNetwork() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        PageView page = Pages.open("http://news.example/");
        Pages.load(page, "http://news.example/");
        WebView web = page.getWebView();
        // The failing story is pushed into the history so that the error concerns a page the tab
        // holds, which refresh can load again.
        shadowOf(web).pushEntryToHistory("http://news.example/story");
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", "http://news.example/story");
        TextView refresh = browser.findViewById(R.id.tv_404_refresh);
        assertTrue(refresh.isShown());
        assertTrue(page.hasError());

        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the refresh click must only toast no_network and keep the error.
        // The original network info is saved so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh.performClick();
        assertEquals('[' + browser.getString(R.string.no_network) + ']', AppDriver.text(ShadowToast.getLatestToast().getView()));
        assertTrue(page.hasError());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online again, refresh reloads the failed address and clears the page's error state.
        refresh.performClick();
        assertEquals("http://news.example/story", Pages.lastLoaded(page));
        assertFalse(page.hasError());
    }
}
