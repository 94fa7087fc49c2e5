package com.veltetor.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the download tests: a local file server, mounted storage with the given free
 * space, the network type, the download page, and waiting for the download thread.
 */
final class DownloadKit {
    static final int POSITIVE = R.id.dialog_positive;
    static final int NEGATIVE = R.id.dialog_negative;

    private DownloadKit() {
    }

    static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /** Mounted external storage with the given free bytes. */
    static void storage(long freeBytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = (int) (freeBytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks + 1000, blocks, blocks);
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download page, past the start screen, with the intent the main menu builds (MenuActions.openDownloads). */
    static Activity downloadPage() throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the start screen's own starts
        }
        bindableService();
        return AppDriver.start(new Intent(AppDriver.app(), DownLoadPagerActivity.class).putExtra("nf_download_status", 1));
    }

    /** Lets bindService hand the download list a running DownloadService, as the system does. */
    static void bindableService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), DownloadService.class), service.onBind(null));
    }

    /** Starts the app and opens the address in a tab, as a tap on a link does. */
    static BrowserActivity openPage(String url) throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class).onItemChanged(url, 1);
        ShadowLooper.idleMainLooper();
        return browser;
    }

    /**
     * A download handed to DownloadHelpers as WebViewController hands it on (Content-Disposition,
     * then MIME type). The browser starts once a process, so the host is the download page,
     * another of the app's hosts of DownloadHelpers.
     */
    static void download(Activity host, String url, String contentDisposition, String mimeType, long length) {
        DownloadHelpers.downloadFile(host, url, length, contentDisposition, mimeType);
        ShadowLooper.idleMainLooper();
    }

    /** Download on the sheet, then the "added to downloads" tip closed. */
    static void confirm() {
        clickSheet(R.id.download_btn);
        clickDialog(NEGATIVE);
    }

    /** Downloads the address with the app's download engine, as DownloadHelpers enqueues it. */
    static void fetch(String url, String title, int status) throws Exception {
        DownloadManager.getInstance().enqueue(new DownloadManager.DownloadRequest(Uri.parse(url))
                .setTitle(title).setSourceUrl(url));
        awaitStatus(url, status);
    }

    /** The download confirm sheet on screen. */
    static PopupWindow sheet() {
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue("no confirm sheet", popup != null && popup.isShowing());
        return popup;
    }

    static void clickSheet(int id) {
        sheet().getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on screen, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void clickDialog(int id) {
        dialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast (the app's toasts have a view of their own). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    static String text(int id, Object... args) {
        return AppDriver.app().getString(id, args);
    }

    /** The newest record of the address once it reaches the status (10 s at most). */
    static Downloads awaitStatus(String url, int status) throws Exception {
        assertTrue("download of " + url + " never reached " + status + ", is " + statusOf(url),
                await(() -> statusOf(url) == status));
        return DownloadDatabase.getInstance().findByUri(url);
    }

    static int statusOf(String url) {
        Downloads record = DownloadDatabase.getInstance().findByUri(url);
        return record == null ? -1 : record.status;
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    static File downloadFolder(String type) {
        return new File(Environment.getExternalStorageDirectory(), "Download/Browser/" + type);
    }

    /** The row of the download list that shows the title, or null. */
    static View row(Activity page, String title) {
        ShadowLooper.idleMainLooper();
        ViewGroup list = (ViewGroup) page.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.download_item_title);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The views under the root that are of the type, in order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
