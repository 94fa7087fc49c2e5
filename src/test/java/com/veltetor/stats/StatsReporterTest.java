/*
 * Runs the app against the StartJobs MockWebServer, whose dispatcher answers every request with {}
 * and records each request to /mobile/index.php as its method and path. The tests count how many
 * visit reports arrive. One test drives a BrowserActivity page title through its WebChromeClient.
 * The other calls StatsReporter.reportVisitHistory directly to show which repeated, too-quick or
 * untitled visits are held back.
 */
package com.veltetor.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.StartJobs;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.WebViewController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app's own reports reach its collect server: visited pages, page errors, blocked ads. */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    /**
     * Written on the server's dispatch thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void serve() throws Exception {
        server = StartJobs.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/mobile/index.php")) {
                    reports.add(request.getMethod() + " " + request.getPath());
                }
                return new MockResponse().setBody("{}");
            }
        });
        StartJobs.agreed();
    }

    @After
    public void stop() throws Exception {
        StartJobs.stop(server);
    }

    /**
     * Waits for at least count reports, then sleeps 200 ms and idles the main looper, so a report
     * arriving later than expected still lands before the test counts.
     */
    private void awaitReports(int count) throws Exception {
        StartJobs.await(() -> reports.size() >= count);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPageTitleReportsTheVisit() throws Exception {
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://visit.example/a.html"))
                .setClass(AppDriver.app(), BrowserActivity.class));
        // The BrowserActivity's WebViewController is looked up by its registry key to reach the
        // current page's WebView.
        WebView web = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller",
                WebViewController.class).getCurrentPage().getWebView();
        // Delivering a title is enough to produce one POST.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "A page");
        awaitReports(1);
        assertEquals("[POST /mobile/index.php]", reports.toString());
    }

    @Test
    public void aVisitIsNotSentAgainNorWithinASecondOfTheLastNorWithoutATitle() throws Exception {
        StatsReporter.reportVisitHistory(AppDriver.app(), "http://visit.example/1", "One");
        awaitReports(1);
        // The same URL again is not sent, and URL 2 comes within a second of the first report, so
        // neither adds a report.
        StatsReporter.reportVisitHistory(AppDriver.app(), "http://visit.example/1", "One");
        StatsReporter.reportVisitHistory(AppDriver.app(), "http://visit.example/2", "Two");
        Thread.sleep(1100);
        // After 1100 ms the one-second gap has passed, but the empty title still keeps URL 3 from
        // being sent. The wait for 2 reports here is expected to end with only 1.
        StatsReporter.reportVisitHistory(AppDriver.app(), "http://visit.example/3", "");
        awaitReports(2);
        assertEquals(1, reports.size());
        // URL 2, now more than a second after the last report, goes out as the second report.
        StatsReporter.reportVisitHistory(AppDriver.app(), "http://visit.example/2", "Two");
        awaitReports(2);
        assertEquals(2, reports.size());
    }
}
