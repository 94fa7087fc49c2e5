package com.veltetor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.qqstore.model.QQAppBodyBO;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules a download passes before and while it runs: name, mobile data, repeats, storage, server answers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = DownloadKit.server();
        DownloadKit.storage(1L << 30);
        DownloadKit.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    @Test
    public void renameOnTheSheetNamesTheSavedFile() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        String url = server.url("/a/notes.txt").toString();
        Activity page = DownloadKit.downloadPage();
        DownloadKit.download(page, url, "", "text/plain", 5);

        DownloadKit.clickSheet(R.id.download_edit_file_name);
        EditText name = (EditText) DownloadKit.dialog().findViewById(R.id.dialog_down_filename_edv);
        assertEquals("notes.txt", name.getText().toString());
        name.setText("  ");
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        assertEquals(DownloadKit.text(R.string.tips_input_correct_file_name), DownloadKit.toast());
        name.setText("minutes.txt");
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        assertNull(DownloadKit.dialog());
        assertTrue(AppDriver.text(DownloadKit.sheet().getContentView()).contains("[minutes.txt]"));

        DownloadKit.clickSheet(R.id.download_btn);
        Downloads record = DownloadKit.awaitStatus(url, 200);
        assertEquals(new File(DownloadKit.downloadFolder("other"), "minutes.txt").getPath(), record._data);
        assertEquals("hello", DownloadKit.read(record._data));
    }

    @Test
    public void onMobileDataTheUserConfirmsOnceAndMayStopBeingAsked() throws Exception {
        DownloadKit.network(ConnectivityManager.TYPE_MOBILE);
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        String first = server.url("/first.txt").toString();
        String second = server.url("/second.txt").toString();
        Activity page = DownloadKit.downloadPage();

        DownloadKit.download(page, first, "", "text/plain", 3000);
        DownloadKit.clickSheet(R.id.download_btn);
        Dialog warning = DownloadKit.dialog();
        assertTrue(AppDriver.text(warning.getWindow().getDecorView()).contains("3.00 kB"));
        assertEquals(-1, DownloadKit.statusOf(first));
        ((CheckBox) warning.findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        DownloadKit.awaitStatus(first, 200);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("download_yes", false));

        DownloadKit.download(page, second, "", "text/plain", 3);
        DownloadKit.clickSheet(R.id.download_btn);
        assertTrue(AppDriver.screen(page).contains(DownloadKit.text(R.string.download_permission_clickable_tips)));
        DownloadKit.awaitStatus(second, 200);
    }

    @Test
    public void theSameAddressAgainIsRefusedWhileRunningAndAskedWhenDone() throws Exception {
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("again"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000])).throttleBody(1000, 1, TimeUnit.SECONDS));
        String done = server.url("/done.txt").toString();
        String slow = server.url("/slow.txt").toString();
        Activity page = DownloadKit.downloadPage();
        DownloadKit.download(page, done, "", "text/plain", 5);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        String firstPath = DownloadKit.awaitStatus(done, 200)._data;

        DownloadKit.download(page, done, "", "text/plain", 5);
        assertTrue(AppDriver.screen(page).contains(DownloadKit.text(R.string.dialog_download_file_exist_tip)));
        DownloadKit.clickDialog(DownloadKit.POSITIVE);
        Downloads again = DownloadKit.awaitStatus(done, 200);
        assertEquals(1, DownloadKit.recordsOf(done));
        assertEquals("again", DownloadKit.read(again._data));
        assertEquals("first", DownloadKit.read(firstPath));

        DownloadKit.download(page, slow, "", "text/plain", 100000);
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        DownloadKit.awaitStatus(slow, 192);
        DownloadKit.download(page, slow, "", "text/plain", 100000);
        assertEquals(DownloadKit.text(R.string.tips_download_exist), DownloadKit.toast());
        assertNull(DownloadKit.dialog());
    }

    @Test
    public void withoutStorageOrSpaceNothingIsOffered() throws Exception {
        String url = server.url("/big.zip").toString();
        Activity page = DownloadKit.downloadPage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadKit.download(page, url, "", "application/zip", 1000);
        assertEquals(DownloadKit.text(R.string.tips_sdcard_insert), DownloadKit.toast());

        DownloadKit.storage(1L << 20);
        DownloadKit.download(page, url, "", "application/zip", 10L << 20);
        assertEquals("磁盘空间不足", DownloadKit.toast());
        assertNull(shadowOf(AppDriver.app()).getLatestPopupWindow());
        assertEquals(-1, DownloadKit.statusOf(url));
    }

    @Test
    public void aRedirectIsFollowedAndAnErrorAnswerFailsTheDownload() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/real/file.bin"));
        server.enqueue(new MockResponse().setBody("payload"));
        server.enqueue(new MockResponse().setResponseCode(404));
        String moved = server.url("/moved.bin").toString();
        String missing = server.url("/missing.bin").toString();
        Activity page = DownloadKit.downloadPage();

        DownloadKit.download(page, moved, "", "application/octet-stream", 7);
        DownloadKit.clickSheet(R.id.download_btn);
        Downloads record = DownloadKit.awaitStatus(moved, 200);
        assertEquals("payload", DownloadKit.read(record._data));
        assertEquals("/moved.bin", server.takeRequest().getPath());
        assertEquals("/real/file.bin", server.takeRequest().getPath());

        DownloadKit.download(page, missing, "", "application/octet-stream", 7);
        DownloadKit.clickSheet(R.id.download_btn);
        assertNull(DownloadKit.awaitStatus(missing, 404)._data);
    }

    @Test
    public void theStoresAppIsOfferedInPlaceOfAnApkAndTheOriginalStaysAChoice() throws Exception {
        final List<String> storeReports = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/V10/appApi/index")) {
                    storeReports.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{}");
                }
                return new MockResponse().setBody("apk of " + request.getPath());
            }
        });
        String base = server.url("/").toString();
        System.setProperty("http.base.override", base.substring(0, base.length() - 1));
        Activity page = DownloadKit.downloadPage();
        String original = server.url("/notes.apk").toString();
        DownloadHelpers.downloadApp(page, original, 4096, "", "application/vnd.android.package-archive",
                storeApp(server.url("/store/safe.apk").toString(), "Safe Notes"));
        ShadowLooper.idleMainLooper();
        String sheet = AppDriver.text(DownloadKit.sheet().getContentView());
        assertTrue(sheet, sheet.contains("[Safe Notes.apk] [2.05 kB]"));
        assertTrue(sheet, sheet.contains(DownloadKit.text(R.string.download_original_file)));

        DownloadKit.clickSheet(R.id.rl_replace_download);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        Downloads replaced = DownloadKit.awaitStatus(server.url("/store/safe.apk").toString(), 200);
        assertEquals(new File(DownloadKit.downloadFolder("apk"), "Safe Notes.apk").getPath(), replaced._data);
        assertTrue(replaced.description, replaced.description.contains("Safe Notes"));
        assertEquals(-1, DownloadKit.statusOf(original));

        DownloadHelpers.downloadApp(page, original, 4096, "", "application/vnd.android.package-archive",
                storeApp(server.url("/store/other.apk").toString(), "Other Notes"));
        ShadowLooper.idleMainLooper();
        DownloadKit.clickSheet(R.id.download_original_file);
        assertTrue(AppDriver.text(DownloadKit.sheet().getContentView()).contains("[notes.apk]"));
        DownloadKit.clickSheet(R.id.download_btn);
        DownloadKit.clickDialog(DownloadKit.NEGATIVE);
        assertEquals("apk of /notes.apk", DownloadKit.read(DownloadKit.awaitStatus(original, 200)._data));
        assertEquals(-1, DownloadKit.statusOf(server.url("/store/other.apk").toString()));
        assertTrue(storeReports.toString(), storeReports.toString().contains("type=reportClick"));
    }

    private static QQAppBodyBO.QQAppInfoBO storeApp(String apkUrl, String name) {
        QQAppBodyBO.QQAppInfoBO app = new QQAppBodyBO.QQAppInfoBO();
        app.apkUrl = apkUrl;
        app.appName = name;
        app.fileSize = "2048";
        return app;
    }
}
