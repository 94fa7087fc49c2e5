/*
 * Checks the rules a download offer goes through; each test drives DownloadHelpers from the
 * download page and answers its sheet and dialogs. The rules covered are the file-name edit, the
 * mobile-data warning and its do-not-ask choice, repeated addresses, missing storage or space, and
 * an app store's apk offered in place of a linked one. setUp gives each test a fresh server, 1 GiB
 * of mounted storage and Wi-Fi. tearDown clears the base-address override and stops the server.
 */
package com.veltetor.download;

import static com.veltetor.download.DownloadKit.*;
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
import com.veltetor.database.DownloadDatabase;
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
        server = server();
        storage(1L << 30);
        network(ConnectivityManager.TYPE_WIFI);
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
        Activity page = downloadPage();
        download(page, url, "", "text/plain", 5);

        // The name dialog starts with the address's last path segment. A blank name is refused
        // with a toast, and the dialog stays open for a second try.
        clickSheet(R.id.download_edit_file_name);
        EditText name = (EditText) dialog().findViewById(R.id.dialog_down_filename_edv);
        assertEquals("notes.txt", name.getText().toString());
        name.setText("  ");
        clickDialog(POSITIVE);
        assertEquals(text(R.string.tips_input_correct_file_name), toast());
        name.setText("minutes.txt");
        clickDialog(POSITIVE);
        assertNull(dialog());
        // A valid name closes the dialog and replaces the name on the sheet, and the file is saved
        // under that name in the other folder.
        assertTrue(AppDriver.text(sheet().getContentView()).contains("[minutes.txt]"));

        clickSheet(R.id.download_btn);
        Downloads record = awaitStatus(url, 200);
        assertEquals(new File(downloadFolder("other"), "minutes.txt").getPath(), record._data);
        assertEquals("hello", read(record._data));
    }

    @Test
    public void onMobileDataTheUserConfirmsOnceAndMayStopBeingAsked() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        String first = server.url("/first.txt").toString();
        String second = server.url("/second.txt").toString();
        Activity page = downloadPage();

        download(page, first, "", "text/plain", 3000);
        clickSheet(R.id.download_btn);
        Dialog warning = dialog();
        // The warning shows the offered length of 3000 bytes as 3.00 kB, and nothing is recorded
        // until the user agrees.
        assertTrue(AppDriver.text(warning.getWindow().getDecorView()).contains("3.00 kB"));
        assertEquals(-1, statusOf(first));
        ((CheckBox) warning.findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        clickDialog(POSITIVE);
        awaitStatus(first, 200);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("download_yes", false));

        download(page, second, "", "text/plain", 3);
        clickSheet(R.id.download_btn);
        assertTrue(AppDriver.screen(page).contains(text(R.string.download_permission_clickable_tips)));
        awaitStatus(second, 200);
    }

    @Test
    public void theSameAddressAgainIsRefusedWhileRunningAndAskedWhenDone() throws Exception {
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("again"));
        // At 1000 bytes a second the 100000 bytes take about 100 s, so slow.txt stays running for
        // the rest of the test.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000])).throttleBody(1000, 1, TimeUnit.SECONDS));
        String done = server.url("/done.txt").toString();
        String slow = server.url("/slow.txt").toString();
        Activity page = downloadPage();
        download(page, done, "", "text/plain", 5);
        confirm();
        String firstPath = awaitStatus(done, 200)._data;

        // A finished address is offered again after a prompt; agreeing writes a new file and keeps
        // the first.
        download(page, done, "", "text/plain", 5);
        assertTrue(AppDriver.screen(page).contains(text(R.string.dialog_download_file_exist_tip)));
        clickDialog(POSITIVE);
        Downloads again = awaitStatus(done, 200);
        assertEquals("again", read(again._data));
        assertEquals("first", read(firstPath));

        download(page, slow, "", "text/plain", 100000);
        confirm();
        awaitStatus(slow, 192);
        // While the address is still running, a repeat is refused with a toast and no dialog.
        download(page, slow, "", "text/plain", 100000);
        assertEquals(text(R.string.tips_download_exist), toast());
        assertNull(dialog());
    }

    @Test
    public void replacingOnMobileDataWithoutAskingKeepsOneRecordOfTheAddress() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("again"));
        String done = server.url("/done.txt").toString();
        Activity page = downloadPage();
        download(page, done, "", "text/plain", 5);
        clickSheet(R.id.download_btn);
        ((CheckBox) dialog().findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        clickDialog(POSITIVE);
        awaitStatus(done, 200);

        download(page, done, "", "text/plain", 5);
        assertTrue(AppDriver.screen(page).contains(text(R.string.dialog_download_file_exist_tip)));
        clickDialog(POSITIVE);
        // Waits for the second request as well, so the count runs after the replacement; the old
        // record must not stay beside the new one.
        assertTrue(await(() -> server.getRequestCount() == 2 && statusOf(done) == 200));
        int records = 0;
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            records += done.equals(record.uri) ? 1 : 0;
        }
        assertEquals(1, records);
    }

    @Test
    public void withoutStorageOrSpaceNothingIsOffered() throws Exception {
        String url = server.url("/big.zip").toString();
        Activity page = downloadPage();
        // Unmounted storage stops the offer with a toast before any sheet is shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        download(page, url, "", "application/zip", 1000);
        assertEquals(text(R.string.tips_sdcard_insert), toast());

        // 1 MiB free gives 256 blocks of 4096 bytes, far under the 10 MiB offered. So the space
        // toast appears, no sheet is shown and no record is made.
        storage(1L << 20);
        download(page, url, "", "application/zip", 10L << 20);
        assertEquals("磁盘空间不足", toast());
        assertNull(shadowOf(AppDriver.app()).getLatestPopupWindow());
        assertEquals(-1, statusOf(url));
    }

    @Test
    public void theStoresAppIsOfferedInPlaceOfAnApkAndTheOriginalStaysAChoice() throws Exception {
        List<String> storeReports = new CopyOnWriteArrayList<>();
        // Store requests are logged by their body so the click report can be checked at the end;
        // every request gets a body naming its path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/V10/appApi/index")) {
                    storeReports.add(request.getBody().readUtf8());
                }
                return new MockResponse().setBody("apk of " + request.getPath());
            }
        });
        String base = server.url("/").toString();
        System.setProperty("http.base.override", base.substring(0, base.length() - 1));
        Activity page = downloadPage();
        String original = server.url("/notes.apk").toString();
        DownloadHelpers.downloadApp(page, original, 4096, "", "application/vnd.android.package-archive",
                storeApp(server.url("/store/safe.apk").toString(), "Safe Notes"));
        ShadowLooper.idleMainLooper();
        String sheet = AppDriver.text(sheet().getContentView());
        // The sheet offers the store's app under its name plus .apk, with its fileSize of 2048
        // bytes shown as 2.05 kB, and keeps the original as a choice.
        assertTrue(sheet, sheet.contains("[Safe Notes.apk] [2.05 kB]"));
        assertTrue(sheet, sheet.contains(text(R.string.download_original_file)));

        // Choosing the store's app and closing the dialog that follows downloads its apkUrl into
        // the apk folder, with the app's name in the record's description. The original address
        // gets no record.
        clickSheet(R.id.rl_replace_download);
        clickDialog(NEGATIVE);
        Downloads replaced = awaitStatus(server.url("/store/safe.apk").toString(), 200);
        assertEquals(new File(downloadFolder("apk"), "Safe Notes.apk").getPath(), replaced._data);
        assertTrue(replaced.description, replaced.description.contains("Safe Notes"));
        assertEquals(-1, statusOf(original));

        DownloadHelpers.downloadApp(page, original, 4096, "", "application/vnd.android.package-archive",
                storeApp(server.url("/store/other.apk").toString(), "Other Notes"));
        ShadowLooper.idleMainLooper();
        // Picking the original swaps the sheet back to the linked file's name, and only that
        // address is downloaded.
        clickSheet(R.id.download_original_file);
        assertTrue(AppDriver.text(sheet().getContentView()).contains("[notes.apk]"));
        confirm();
        assertEquals("apk of /notes.apk", read(awaitStatus(original, 200)._data));
        assertEquals(-1, statusOf(server.url("/store/other.apk").toString()));
        // The store must have been sent the click report.
        assertTrue(storeReports.toString(), storeReports.toString().contains("type=reportClick"));
    }

    /**
     * Builds the store app entry that the sheet offers, always with a fileSize of 2048.
     */
    private static QQAppBodyBO.QQAppInfoBO storeApp(String apkUrl, String name) {
        QQAppBodyBO.QQAppInfoBO app = new QQAppBodyBO.QQAppInfoBO();
        app.apkUrl = apkUrl;
        app.appName = name;
        app.fileSize = "2048";
        return app;
    }
}
