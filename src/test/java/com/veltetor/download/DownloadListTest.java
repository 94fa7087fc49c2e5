/*
 * Drives the path from the browser's bottom bar to the download page and checks what the list
 * shows for a finished and a failed download. Two downloads are made through the download engine
 * first. Then the page is reached by taps, as a user would reach it, and its screen text is read
 * for each row's title, size, state and action.
 */
package com.veltetor.download;

import static com.veltetor.download.DownloadKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.bottomnav.BottomWebNavBarItemView;
import com.veltetor.download.ui.DownLoadPagerActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main menu's Downloads entry opens the download page, which lists the downloads with their state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    @Test
    public void menuDownloadsEntryListsTheDownloads() throws Exception {
        MockWebServer server = server();
        // Responses go out in order: the 10-byte body for the first fetch, then the 500 answer for
        // the second. So song.mp3 ends at status 200 and broken.zip at 500.
        server.enqueue(new MockResponse().setBody("0123456789"));
        server.enqueue(new MockResponse().setResponseCode(500));
        storage(1L << 30);
        network(ConnectivityManager.TYPE_WIFI);
        BrowserActivity browser = openPage(server.url("/page.html").toString());
        fetch(server.url("/song.mp3").toString(), "song.mp3", 200);
        fetch(server.url("/broken.zip").toString(), "broken.zip", 500);
        // Registered before the taps so the page's bindService call gets a running
        // DownloadService.
        bindableService();

        for (BottomWebNavBarItemView item : views(browser.getWindow().getDecorView(), BottomWebNavBarItemView.class)) {
            if (item.getViewHolder().type == 10003 && item.isShown()) {
                item.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        browser.findViewById(R.id.menu_forward).performClick();
        Activity page = AppDriver.next(browser);
        assertEquals(DownLoadPagerActivity.class, page.getClass());

        String list = AppDriver.screen(page);
        assertTrue(list, list.contains("[broken.zip] [0 B] [" + text(R.string.download_failed) + "] ["
                + text(R.string.download_action_retry) + "]"));
        assertTrue(list, list.contains("[song.mp3] [10 B] [" + text(R.string.download_action_open) + "]"));
        // The download fetched later must be listed above the earlier one.
        assertTrue(list, list.indexOf("broken.zip") < list.indexOf("song.mp3"));
        server.shutdown();
    }
}
