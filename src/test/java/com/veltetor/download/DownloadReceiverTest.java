package com.veltetor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.downloadprovider.downloads.Downloads;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The download receiver as the notification reaches it: pause, resume and the link to the download page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private MockWebServer server;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        server = DownloadKit.server();
        DownloadKit.storage(1L << 30);
        DownloadKit.network(ConnectivityManager.TYPE_WIFI);
        page = DownloadKit.downloadPage();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts a download that the server sends slowly, and waits until it runs. */
    private Downloads running(String name) throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[60000]))
                .throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        String url = server.url("/" + name).toString();
        DownloadKit.download(page, url, "", "application/zip", 60000);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        return DownloadKit.awaitStatus(url, 192);
    }

    private static Notification notification(long id) {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification((int) id);
    }

    @Test
    public void theNotificationPausesAndResumesTheDownload() throws Exception {
        Downloads record = running("pack.zip");
        Thread.sleep(300);
        Notification shown = notification(record._id);
        assertEquals(DownloadKit.text(R.string.download_action_pause), shown.actions[0].title.toString());

        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        DownloadKit.awaitStatus(record.uri, 193);
        Notification paused = notification(record._id);
        assertEquals(DownloadKit.text(R.string.download_notification_go_on), paused.actions[0].title.toString());

        server.enqueue(new MockResponse().setResponseCode(206).setBody("tail"));
        paused.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        DownloadKit.awaitStatus(record.uri, 200);
        server.takeRequest();
        assertTrue(server.takeRequest().getHeader("Range").startsWith("bytes="));
    }

    @Test
    public void theNotificationOpensTheDownloadPage() throws Exception {
        Downloads record = running("page.zip");
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // earlier starts
        }
        notification(record._id).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(DownLoadPagerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
