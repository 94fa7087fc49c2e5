package com.veltetor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;

import java.io.File;
import java.util.concurrent.TimeUnit;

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
        server = DownloadKit.server();
        DownloadKit.storage(1L << 30);
        DownloadKit.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String fetched(String name) throws Exception {
        server.enqueue(new MockResponse().setBody("data of " + name));
        String url = server.url("/" + name).toString();
        DownloadKit.fetch(url, name, 200);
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
    public void manageSelectAllDeletesTheDownloadsAndTheirFiles() throws Exception {
        String a = fetched("a.txt");
        String b = fetched("b.txt");
        File fileA = new File(DownloadKit.awaitStatus(a, 200)._data);
        Activity page = DownloadKit.downloadPage();
        assertFalse(page.findViewById(R.id.download_delete).isShown());

        click(page, R.id.download_manage);
        assertEquals(DownloadKit.text(R.string.finish), label(page, R.id.download_manage));
        assertTrue(page.findViewById(R.id.download_delete).isShown());
        assertFalse(page.findViewById(R.id.download_delete).isEnabled());
        click(page, R.id.download_selectall);
        int all = DownloadDatabase.getInstance().getAllDownloads().size();
        assertEquals(DownloadKit.text(R.string.download_delete_count, all), label(page, R.id.download_delete));
        assertEquals(DownloadKit.text(R.string.download_cancel_select_all), label(page, R.id.download_selectall));

        click(page, R.id.download_delete);
        assertTrue(AppDriver.screen(page).contains(DownloadKit.text(R.string.download_dialog_delete_msg)));
        ((CheckBox) DownloadKit.dialog().findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        assertEquals(-1, DownloadKit.statusOf(a));
        assertEquals(-1, DownloadKit.statusOf(b));
        assertFalse(fileA.exists());
        assertNull(DownloadKit.row(page, "a.txt"));
        assertEquals(DownloadKit.text(R.string.management), label(page, R.id.download_manage));
        assertFalse(page.findViewById(R.id.download_manage).isEnabled());
    }

    @Test
    public void inEditModeATapSelectsARowAndBackLeavesEditMode() throws Exception {
        String c = fetched("c.txt");
        fetched("d.txt");
        Activity page = DownloadKit.downloadPage();
        click(page, R.id.download_manage);
        View row = DownloadKit.row(page, "c.txt");
        row.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.download_item_check)).isChecked());
        assertEquals(DownloadKit.text(R.string.download_delete_count, 1), label(page, R.id.download_delete));
        assertNull(shadowOf(page).getNextStartedActivity());

        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertFalse(page.findViewById(R.id.download_delete).isShown());
        assertFalse(DownloadKit.row(page, "c.txt").findViewById(R.id.download_item_check).isShown());
        assertEquals(200, DownloadKit.statusOf(c));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTapPausesResumesAndOpensAsTheRowStands() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[60000]))
                .throttleBody(2000, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(new byte[1000])));
        String url = server.url("/movie.mp4").toString();
        Activity page = DownloadKit.downloadPage();
        DownloadKit.download(page, url, "", "video/mp4", 60000);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        DownloadKit.awaitStatus(url, 192);
        Thread.sleep(300);

        View row = DownloadKit.row(page, "movie.mp4");
        assertEquals(DownloadKit.text(R.string.download_action_pause), ((TextView) row.findViewById(R.id.download_item_action)).getText());
        row.findViewById(R.id.download_item_action).performClick();
        Downloads paused = DownloadKit.awaitStatus(url, 193);
        assertTrue(AppDriver.screen(page).contains("[" + DownloadKit.text(R.string.download_pause) + "]"));
        long saved = new File(paused._data).length();
        assertTrue(saved > 0 && saved < 60000);

        DownloadKit.row(page, "movie.mp4").performClick();
        Downloads done = DownloadKit.awaitStatus(url, 200);
        server.takeRequest();
        RecordedRequest resumed = server.takeRequest();
        assertEquals("bytes=" + saved + "-", resumed.getHeader("Range"));
        assertEquals(saved + 1000, new File(done._data).length());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DownloadKit.row(page, "movie.mp4").performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void longPressRenamesTheFinishedFile() throws Exception {
        String url = fetched("draft.txt");
        Activity page = DownloadKit.downloadPage();
        DownloadKit.row(page, "draft.txt").performLongClick();
        ShadowLooper.idleMainLooper();
        DownloadKit.clickDialog(R.id.download_action_rename);
        EditText name = (EditText) DownloadKit.dialog().findViewById(R.id.dialog_down_filename_edv);
        assertEquals("draft.txt", name.getText().toString());
        name.setText("final.txt");
        DownloadKit.clickDialog(DownloadKit.POSITIVE);

        Downloads record = DownloadKit.awaitStatus(url, 200);
        File renamed = new File(DownloadKit.downloadFolder("other"), "final.txt");
        assertEquals(renamed.getPath(), record._data);
        assertEquals("data of draft.txt", DownloadKit.read(renamed.getPath()));
        assertFalse(new File(DownloadKit.downloadFolder("other"), "draft.txt").exists());
        assertTrue(DownloadKit.row(page, "final.txt") != null);
    }

    private static void longPress(Activity page, String title, int action) {
        DownloadKit.row(page, title).performLongClick();
        ShadowLooper.idleMainLooper();
        DownloadKit.clickDialog(action);
    }

    @Test
    public void longPressOpensTheFolderAndDeletesOneDownloadWithItsFile() throws Exception {
        String url = fetched("keep.txt");
        String path = DownloadKit.awaitStatus(url, 200)._data;
        Activity page = DownloadKit.downloadPage();
        longPress(page, "keep.txt", R.id.download_action_open_dir);
        Intent folder = shadowOf(page).getNextStartedActivity();
        assertEquals(path, folder.getStringExtra("extraPath"));
        Activity dir = AppDriver.start(folder);
        assertTrue(AppDriver.screen(dir).contains("[keep.txt  16 B]"));

        longPress(page, "keep.txt", R.id.download_action_delete);
        assertTrue(AppDriver.screen(page).contains(DownloadKit.text(R.string.download_dialog_delete_downloaded)));
        ((CheckBox) DownloadKit.dialog().findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        assertEquals(-1, DownloadKit.statusOf(url));
        assertFalse(new File(path).exists());
        assertNull(DownloadKit.row(page, "keep.txt"));
    }

    @Test
    public void longPressDownloadsTheFileAgain() throws Exception {
        String url = fetched("news.txt");
        server.enqueue(new MockResponse().setBody("fresh news"));
        Activity page = DownloadKit.downloadPage();
        longPress(page, "news.txt", R.id.download_action_redownload);
        assertTrue(AppDriver.screen(page).contains(DownloadKit.text(R.string.download_redownload)));
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
            // the list's binding
        }
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        Intent service = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(5, service.getIntExtra("action", 0));
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertEquals("fresh news", DownloadKit.read(DownloadKit.awaitStatus(url, 200)._data));
    }
}
