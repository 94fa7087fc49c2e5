package com.veltetor.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * The system broadcasts the app registers the download receiver for at its start (once a
 * process, so one test): Wi-Fi coming back starts what waits for it, shutdown pauses what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBroadcastTest {
    @Test
    public void wifiStartsTheWaitingDownloadAndShutdownPausesTheRunningOne() throws Exception {
        MockWebServer server = DownloadKit.server();
        server.enqueue(new MockResponse().setBody("later"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[60000]))
                .throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        DownloadKit.storage(1L << 30);
        DownloadKit.network(ConnectivityManager.TYPE_MOBILE);
        Activity page = DownloadKit.downloadPage();
        String later = server.url("/later.txt").toString();
        DownloadKit.download(page, later, "", "text/plain", 5);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        assertEquals(196, DownloadKit.statusOf(later));

        DownloadKit.network(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // the download list's binding
        }
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", cm.getActiveNetworkInfo()));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(11, service.getIntExtra("action", 0));
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertEquals("later", DownloadKit.read(DownloadKit.awaitStatus(later, 200)._data));

        String big = server.url("/big.zip").toString();
        DownloadKit.download(page, big, "", "application/zip", 60000);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        DownloadKit.awaitStatus(big, 192);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        DownloadKit.awaitStatus(big, 193);
        server.shutdown();
    }
}
