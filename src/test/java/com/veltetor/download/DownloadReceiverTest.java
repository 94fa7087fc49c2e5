/*
 * Walks one download-receiver scenario in three stages. First, a download held on mobile data
 * starts when a connectivity broadcast reports Wi-Fi. Next, a running download is paused and
 * resumed through its notification's first action, and finally a shutdown broadcast pauses a
 * running download. The server's four answers are queued in request order: the held file, the
 * first slow body, the 206 tail for the resume, then the second slow body.
 */
package com.veltetor.download;

import static com.veltetor.download.DownloadKit.*;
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
import com.veltetor.downloadprovider.downloads.DownloadService;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The download receiver: the notification's pause and resume, and the system broadcasts the app
 * registers it for at its start (once a process, so one test): Wi-Fi coming back, shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    @Test
    public void theReceiverPausesResumesAndFollowsWifiAndShutdown() throws Exception {
        MockWebServer server = server();
        server.enqueue(new MockResponse().setBody("later"));
        MockResponse slow = new MockResponse().setBody(new Buffer().write(new byte[60000]))
                .throttleBody(2000, 100, TimeUnit.MILLISECONDS);
        server.enqueue(slow);
        server.enqueue(new MockResponse().setResponseCode(206).setBody("tail"));
        server.enqueue(slow);
        storage(1L << 30);
        network(ConnectivityManager.TYPE_MOBILE);
        Activity page = downloadPage();
        String later = server.url("/later.txt").toString();
        download(page, later, "", "text/plain", 5);
        confirm();
        // Confirmed on mobile data, the download is held at status 196 instead of being run.
        assertEquals(196, statusOf(later));

        network(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drains earlier service starts, so the one read after the broadcast is the receiver's.
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // the download list's binding
        }
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", cm.getActiveNetworkInfo()));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(11, service.getIntExtra("action", 0));
        // The test itself runs the service with the receiver's intent, action 11, since nothing
        // else runs it here.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertEquals("later", read(awaitStatus(later, 200)._data));

        String pack = server.url("/pack.zip").toString();
        download(page, pack, "", "application/zip", 60000);
        confirm();
        long id = awaitStatus(pack, 192)._id;
        // Notifications are keyed by the download's id cast to int. The first action reads pause
        // while the download runs and go on once it is paused, and sending its pending intent
        // switches the state.
        assertTrue(await(() -> notification(id) != null
                && text(R.string.download_action_pause).contentEquals(notification(id).actions[0].title)));
        notification(id).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        awaitStatus(pack, 193);
        assertTrue(await(() -> text(R.string.download_notification_go_on).contentEquals(notification(id).actions[0].title)));
        notification(id).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        awaitStatus(pack, 200);
        // The first two requests are the held file and the first pack.zip request; the third is
        // the resume, sent with a Range header.
        server.takeRequest();
        server.takeRequest();
        assertTrue(server.takeRequest().getHeader("Range").startsWith("bytes="));

        String big = server.url("/big.zip").toString();
        download(page, big, "", "application/zip", 60000);
        confirm();
        awaitStatus(big, 192);
        // The shutdown broadcast pauses the running download, so it ends at 193 instead of 200.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        awaitStatus(big, 193);
        server.shutdown();
    }

    private static Notification notification(long id) {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification((int) id);
    }
}
