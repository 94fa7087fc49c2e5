/*
 * Drives a page-initiated download from start to finish. The page's WebView download listener is
 * fired for a URL on a local mock server, and the confirm sheet is checked for the file name and
 * size. Its download button is then pressed, and the test waits for the download record to reach
 * status 200. Before each test, setUp calls DownloadKit's storage with 1L << 30 (1,073,741,824)
 * and network with Wi-Fi; tearDown shuts the server down.
 */
package com.veltetor.download;

import static com.veltetor.download.DownloadKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.webframe.tab.TabController;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A download started by a web page: the confirm sheet, then the file fetched into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStartTest {
    /**
     * Set in setUp from DownloadKit.server() and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        storage(1L << 30);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pageDownloadIsConfirmedThenFetchedIntoTheDownloadFolder() throws Exception {
        // 3000 bytes, matching the content length given to the listener and the expected
        // total_bytes. The nonzero first byte means the final file comparison checks more than a
        // run of zeros.
        byte[] body = new byte[3000];
        body[0] = 42;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).setHeader("Content-Type", "application/pdf"));
        // The query string is kept so that the last assertion shows the fetch used this exact URL.
        String url = server.url("/files/get?id=7").toString();
        BrowserActivity browser = openPage(server.url("/page.html").toString());

        // the page's WebView reports the download to its tab
        WebView web = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller",
                TabController.class).getCurrentPage().getWebView();
        // The content disposition supplies report.pdf, the name the sheet shows and the file is
        // saved under. 3000 is the length the sheet formats as 3.00 kB.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", "attachment; filename=\"report.pdf\"",
                "application/pdf", 3000);
        // Lets the main looper show the sheet before its text is read.
        ShadowLooper.idleMainLooper();
        String sheet = AppDriver.text(sheet().getContentView());
        assertTrue(sheet, sheet.contains("[report.pdf]"));
        assertTrue(sheet, sheet.contains(text(R.string.download_file_size, "3.00 kB")));

        // Pressing download must show the permission tip on the browser screen. awaitStatus then
        // waits until the record for this URL reaches status 200.
        clickSheet(R.id.download_btn);
        assertTrue(AppDriver.screen(browser).contains(text(R.string.download_permission_clickable_tips)));
        Downloads record = awaitStatus(url, 200);
        // The expected path is report.pdf inside downloadFolder("other"), and the record's _data
        // must equal it.
        File file = new File(downloadFolder("other"), "report.pdf");
        assertEquals(file.getPath(), record._data);
        assertEquals("application/pdf", record.mimetype);
        assertEquals(3000, record.total_bytes);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The first request the server recorded must be the download path, query included.
        assertEquals("/files/get?id=7", server.takeRequest().getPath());
    }
}
