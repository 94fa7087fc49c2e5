package com.veltetor.download;

import static org.junit.Assert.assertNotNull;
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
import android.webkit.WebView;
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
import com.veltetor.webframe.tab.TabController;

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
 * Shared setup of the download tests: a local file server, mounted storage with the given free
 * space, the network type, a web page open in the browser, and waiting for the download thread.
 */
final class DownloadKit {
    private DownloadKit() {
    }

    static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /** Mounts the external storage with the given free bytes (4 KB blocks). */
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

    /** Starts the app and opens the address in a tab, as a tap on a link does. */
    static BrowserActivity openPage(String url) throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class).onItemChanged(url, 1);
        ShadowLooper.idleMainLooper();
        return browser;
    }

    /** The page asks to download a file, as the WebView reports it to the tab. */
    static void pageDownloads(String url, String contentDisposition, String mimeType, long length) {
        WebView web = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller",
                TabController.class).getCurrentPage().getWebView();
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", contentDisposition, mimeType, length);
        ShadowLooper.idleMainLooper();
    }

    /** The download confirm sheet on screen. */
    static PopupWindow sheet() {
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertNotNull("no confirm sheet", popup);
        assertTrue(popup.isShowing());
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

    /** The newest record of the address once it reaches the status (10 s at most). */
    static Downloads awaitStatus(final String url, final int status) throws Exception {
        assertTrue("download of " + url + " never reached " + status + ", is " + statusOf(url), await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statusOf(url) == status;
            }
        }));
        return DownloadDatabase.getInstance().findByUri(url);
    }

    static int recordsOf(String url) {
        int count = 0;
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            count += url.equals(record.uri) ? 1 : 0;
        }
        return count;
    }

    static int statusOf(String url) {
        Downloads record = DownloadDatabase.getInstance().findByUri(url);
        return record == null ? -1 : record.status;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    static File downloadFolder(String type) {
        return new File(Environment.getExternalStorageDirectory(), "Download/Browser/" + type);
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

    /** Lets bindService hand the download list a running DownloadService, as the system does. */
    static void bindableService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), DownloadService.class), service.onBind(null));
    }

    /** Downloads the address with the app's download engine, as DownloadHelpers enqueues it, and waits for the end. */
    static long fetch(String url, String title, int status) throws Exception {
        long id = DownloadManager.getInstance().enqueue(new DownloadManager.DownloadRequest(Uri.parse(url))
                .setTitle(title).setSourceUrl(url));
        awaitStatus(url, status);
        return id;
    }

    /** The row of the download list that shows the title. */
    static View row(Activity page, String title) {
        ShadowLooper.idleMainLooper();
        for (View row : views(page.findViewById(android.R.id.list), View.class)) {
            TextView name = (TextView) row.findViewById(R.id.download_item_title);
            if (row.getParent() == page.findViewById(android.R.id.list) && name != null
                    && title.contentEquals(name.getText())) {
                return row;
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
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The download page, started with the intent the main menu builds (MenuActions.openDownloads). */
    static Activity downloadPage() throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the start screen's own starts are not the page's
        }
        bindableService();
        return AppDriver.start(new Intent(AppDriver.app(), DownLoadPagerActivity.class).putExtra("nf_download_status", 1));
    }

    /**
     * A download handed to DownloadHelpers as WebViewController hands it on (Content-Disposition,
     * then MIME type). The browser starts once a process, so these tests use the download page,
     * another of the app's hosts of DownloadHelpers, as the activity.
     */
    static void download(Activity host, String url, String contentDisposition, String mimeType, long length) {
        DownloadHelpers.downloadFile(host, url, length, contentDisposition, mimeType);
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

    static final int POSITIVE = R.id.dialog_positive;
    static final int NEGATIVE = R.id.dialog_negative;
}
