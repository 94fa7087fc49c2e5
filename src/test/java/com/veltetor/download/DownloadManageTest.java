/*
 * Exercises the download page's own controls against real downloads served by a local server. It
 * covers the manage button's edit mode with selection and bulk delete, and the row tap that
 * pauses, resumes or opens according to the row's state. It also covers the long-press menu's
 * rename, download-again, open-folder and delete, and the recommended apps under the list. Each
 * test gets a fresh server, 1 GiB of mounted storage and Wi-Fi from setUp.
 */
package com.veltetor.download;

import static com.veltetor.download.DownloadKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The download page's manage and edit modes, its row taps and its long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManageTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        storage(1L << 30);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared after every test, so an override set by one test cannot point another test's app
        // requests at a stopped server.
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    /**
     * Queues one body for the name and downloads it to completion, so each call uses one queued
     * response. The returned address is the key that later record lookups use.
     */
    private String fetched(String name) throws Exception {
        server.enqueue(new MockResponse().setBody("data of " + name));
        String url = server.url("/" + name).toString();
        fetch(url, name, 200);
        return url;
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String label(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void editModeSelectsRowsAndDeletesThemWithTheirFiles() throws Exception {
        String a = fetched("a.txt");
        String b = fetched("b.txt");
        File fileA = new File(awaitStatus(a, 200)._data);
        Activity page = downloadPage();
        // Outside edit mode the delete bar is hidden. The manage button turns its label into
        // finish and shows the bar, disabled until a row is picked.
        assertFalse(page.findViewById(R.id.download_delete).isShown());
        click(page, R.id.download_manage);
        assertEquals(text(R.string.finish), label(page, R.id.download_manage));
        assertFalse(page.findViewById(R.id.download_delete).isEnabled());
        View row = row(page, "b.txt");
        // In edit mode a row tap checks the row instead of acting on the download, and the delete
        // label counts the picks.
        row.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.download_item_check)).isChecked());
        assertEquals(text(R.string.download_delete_count, 1), label(page, R.id.download_delete));
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertFalse(page.findViewById(R.id.download_delete).isShown());

        click(page, R.id.download_manage);
        click(page, R.id.download_selectall);
        // Select all picks every stored record, so the expected count comes from the database
        // rather than from the two downloads made here.
        int all = DownloadDatabase.getInstance().getAllDownloads().size();
        assertEquals(text(R.string.download_delete_count, all), label(page, R.id.download_delete));
        click(page, R.id.download_delete);
        assertTrue(AppDriver.screen(page).contains(text(R.string.download_dialog_delete_msg)));
        ((CheckBox) dialog().findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        clickDialog(POSITIVE);
        assertEquals(-1, statusOf(a));
        assertEquals(-1, statusOf(b));
        assertFalse(fileA.exists());
        assertNull(row(page, "a.txt"));
        assertFalse(page.findViewById(R.id.download_manage).isEnabled());
    }

    @Test
    public void aTapPausesResumesAndOpensAsTheRowStands() throws Exception {
        Activity page = downloadPage();
        String url = startSlowMovie(page).uri;

        View row = row(page, "movie.mp4");
        assertEquals(text(R.string.download_action_pause), ((TextView) row.findViewById(R.id.download_item_action)).getText());
        row.findViewById(R.id.download_item_action).performClick();
        Downloads paused = awaitStatus(url, 193);
        assertTrue(await(() -> AppDriver.screen(page).contains("[" + text(R.string.download_pause) + "]")));
        // The partial file must hold some but not all of the 60000 bytes, so the resume has a real
        // offset to ask for.
        long saved = new File(paused._data).length();
        assertTrue(saved > 0 && saved < 60000);

        row(page, "movie.mp4").performClick();
        Downloads done = awaitStatus(url, 200);
        // The first request is the original one; the second is the resume, which asks for the
        // bytes after those kept. For example, 6000 saved bytes give bytes=6000- and, once the
        // 1000-byte 206 body is appended, a 7000-byte file.
        server.takeRequest();
        RecordedRequest resumed = server.takeRequest();
        assertEquals("bytes=" + saved + "-", resumed.getHeader("Range"));
        assertEquals(saved + 1000, new File(done._data).length());

        // Moves the main looper's clock on by a second before the row is tapped again. The
        // finished row's tap then opens the file with a view intent of its MIME type.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(page, "movie.mp4").performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void goOnRightAfterPauseFinishesTheDownload() throws Exception {
        // The row offers "go on" only once the worker has stopped, so the manager is asked directly.
        Downloads running = startSlowMovie(downloadPage());
        // Pause and resume follow each other with no wait, so the resume reaches the manager while
        // the worker may still be running.
        DownloadManager.getInstance().pauseDownload(running._id);
        DownloadManager.getInstance().resumeTask(running._id);
        awaitStatus(running.uri, 200);
    }

    /** Starts a 60000-byte download that the server sends slowly; returns it once it runs. */
    private Downloads startSlowMovie(Activity page) throws Exception {
        // At 2000 bytes per 100 ms, the 60000 bytes take about three seconds, long enough to pause
        // midway. The second answer is the 206 that the resumed request gets.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[60000]))
                .throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[1000])));
        String url = server.url("/movie.mp4").toString();
        download(page, url, "", "video/mp4", 60000);
        confirm();
        Downloads running = awaitStatus(url, 192);
        // Gives the worker time to write part of the body before the caller pauses it.
        Thread.sleep(300);
        return running;
    }

    private static void longPress(Activity page, String title, int action) {
        row(page, title).performLongClick();
        ShadowLooper.idleMainLooper();
        clickDialog(action);
    }

    @Test
    public void longPressRenamesDownloadsAgainOpensTheFolderAndDeletes() throws Exception {
        String url = fetched("draft.txt");
        server.enqueue(new MockResponse().setBody("fresh"));
        Activity page = downloadPage();
        // The rename dialog starts with the current name. The file is then moved within the other
        // folder and the record's path follows it.
        longPress(page, "draft.txt", R.id.download_action_rename);
        EditText name = (EditText) dialog().findViewById(R.id.dialog_down_filename_edv);
        assertEquals("draft.txt", name.getText().toString());
        name.setText("final.txt");
        clickDialog(POSITIVE);
        File renamed = new File(downloadFolder("other"), "final.txt");
        assertEquals(renamed.getPath(), awaitStatus(url, 200)._data);
        assertEquals("data of draft.txt", read(renamed.getPath()));
        assertFalse(new File(downloadFolder("other"), "draft.txt").exists());

        longPress(page, "final.txt", R.id.download_action_redownload);
        assertTrue(AppDriver.screen(page).contains(text(R.string.download_redownload)));
        // Drains the services started so far, so the next one read is the one the confirm starts.
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // the list's binding
        }
        clickDialog(POSITIVE);
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(5, service.getIntExtra("action", 0));
        // Robolectric does not run started services by itself, so the test runs DownloadService
        // with that intent. The service fetches the queued "fresh" body into the same record.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertEquals("fresh", read(awaitStatus(url, 200)._data));

        longPress(page, "final.txt", R.id.download_action_open_dir);
        Intent folder = shadowOf(page).getNextStartedActivity();
        assertEquals(renamed.getPath(), folder.getStringExtra("extraPath"));
        // Starting the folder intent lists the renamed file with its five-byte size.
        assertTrue(AppDriver.screen(AppDriver.start(folder)).contains("[final.txt  5 B]"));

        longPress(page, "final.txt", R.id.download_action_delete);
        assertTrue(AppDriver.screen(page).contains(text(R.string.download_dialog_delete_downloaded)));
        ((CheckBox) dialog().findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        clickDialog(POSITIVE);
        assertEquals(-1, statusOf(url));
        assertFalse(renamed.exists());
        assertNull(row(page, "final.txt"));
    }

    @Test
    public void theStoresRecommendedAppsShowUnderTheListAndDownload() throws Exception {
        String apps = "{\"ret\":0,\"appList\":[{\"appName\":\"City Maps\",\"fileSize\":\"1024\",\"apkUrl\":\""
                + server.url("/apps/maps.apk") + "\"},{\"appName\":\"Weather Now\",\"fileSize\":\"2048\",\"apkUrl\":\"x\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The store's list request gets the two-app reply; every other path, here the apk,
                // gets a short body.
                return new MockResponse().setBody(request.getPath().startsWith("/V10/appApi/index") ? apps : "apk");
            }
        });
        String base = server.url("/").toString();
        // The server root without its trailing slash becomes the app's base address for store
        // requests.
        System.setProperty("http.base.override", base.substring(0, base.length() - 1));
        Activity page = downloadPage();
        RecyclerView list = (RecyclerView) page.findViewById(android.R.id.list);
        // The recommendations arrive after the page opens, so each poll scrolls to the list's last
        // item to bring them on screen.
        assertTrue(await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppDriver.screen(page).contains("[City Maps]");
        }));
        assertTrue(AppDriver.screen(page).contains("[Weather Now]"));
        // The first app's download button fetches its apkUrl and saves it under the app's name in
        // the apk folder.
        page.findViewById(R.id.download_recommend_download_one).performClick();
        ShadowLooper.idleMainLooper();
        Downloads app = awaitStatus(server.url("/apps/maps.apk").toString(), 200);
        assertEquals(new File(downloadFolder("apk"), "City Maps.apk").getPath(), app._data);
    }
}
