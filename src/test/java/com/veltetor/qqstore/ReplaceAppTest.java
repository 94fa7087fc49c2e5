/*
 * Checks that a web page's APK download looks up the store's replacement app, shows it in the
 * confirm sheet and reports its exposure and the tap. A local server reads each form-encoded
 * request's type field, keeps the latest request of each type and answers the lookup with
 * replaceAnswer, or 500 when it is null, and every other type with code 200. Setup points the
 * app's HTTP base at that server and fakes mounted storage with free space and a Wi-Fi connection,
 * so the download flow reaches the sheet. Tests start the download through the WebView's download
 * listener and then wait for the calls they expect.
 */
package com.veltetor.qqstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.webframe.Pages;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A page's APK download asks the app store for its own package of the app (replaceAppByUrl); the confirm
 * sheet then offers the store's app and reports its exposure and the tap to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplaceAppTest {
    private static final String APK = "http://files.example/apps/reader.apk";
    private final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the form's type, so a repeated call of one type replaces the earlier one; access is
     * synchronized because the server's dispatcher thread writes it while the test thread reads
     * it.
     */
    private final Map<String, RecordedRequest> calls = new HashMap<>();
    /**
     * Volatile because the test thread sets it and the dispatcher thread reads it.
     */
    private volatile String replaceAnswer;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Map<String, String> form = form(request);
                synchronized (calls) {
                    calls.put(form.get("type"), request);
                }
                if ("replaceAppByUrl".equals(form.get("type"))) {
                    return replaceAnswer == null ? new MockResponse().setResponseCode(500)
                            : new MockResponse().setBody(replaceAnswer);
                }
                return new MockResponse().setBody("{\"code\":200}");
            }
        });
        server.start();
        System.setProperty("http.base.override", server.url("/").toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the storage directory with 300000 blocks, 200000 of them free and available,
        // so the download sees enough room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 200000, 200000);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is reported as connected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        // Reads a clone so the request's own body stays unread and can be parsed again after
        // awaitCall returns it.
        String body = request.getBody().clone().readUtf8();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without an equals sign, or with an empty name, is skipped; e.g.
            // type=reportClick becomes type mapped to reportClick.
            if (eq > 0) {
                try {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return form;
    }

    /** Opens a page whose link downloads the APK, and waits for the confirm sheet. */
    private PopupWindow pageDownloadsTheApk() throws Exception {
        AppDriver.startBrowser();
        WebView web = Pages.open("http://files.example/apps/").getWebView();
        // Plays the page's link: the APK URL with an empty content disposition, the package MIME
        // type and a length of 5000.
        shadowOf(web).getDownloadListener().onDownloadStart(APK, "Mozilla/5.0", "",
                "application/vnd.android.package-archive", 5000);
        assertTrue(Pages.await(() -> shadowOf(AppDriver.app()).getLatestPopupWindow() != null));
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    private RecordedRequest awaitCall(String type) throws Exception {
        // The wait's result is not checked here; the assertion below names the missing call
        // instead.
        Pages.await(() -> {
            synchronized (calls) {
                return calls.containsKey(type);
            }
        });
        synchronized (calls) {
            assertNotNull("no " + type + " call", calls.get(type));
            return calls.get(type);
        }
    }

    @Test
    public void theStoresAppIsOfferedAndItsExposureAndTapAreReported() throws Exception {
        // A positive replace tag with app info makes the sheet offer the store's app instead of
        // the page's file.
        replaceAnswer = "{\"head\":{\"code\":200,\"replaceTag\":true},\"body\":{\"appInfo\":{\"appId\":77,"
                + "\"appName\":\"Store Reader\",\"packageName\":\"com.example.reader\",\"fileSize\":\"4096\","
                + "\"apkUrl\":\"http://store.example/reader-store.apk\"}}}";
        PopupWindow sheet = pageDownloadsTheApk();
        String shown = AppDriver.text(sheet.getContentView());
        assertTrue(shown, shown.contains("Store Reader"));
        assertTrue(sheet.getContentView().findViewById(R.id.download_replace_app_layout).isShown());

        Map<String, String> lookup = form(awaitCall("replaceAppByUrl"));
        // The sign must be the MD5 of the app name, app version, uid and call type joined in that
        // order.
        assertEquals(Md5Utils.md5(lookup.get("appName") + lookup.get("appVersion") + lookup.get("uid") + "replaceAppByUrl"),
                lookup.get("sign"));
        // The exposure report follows once the sheet shows the store's app.
        awaitCall("reportExposure");

        // Tapping the replacement download row is what sends the click report, signed the same way
        // with its own type.
        sheet.getContentView().findViewById(R.id.rl_replace_download).performClick();
        Map<String, String> click = form(awaitCall("reportClick"));
        assertEquals(Md5Utils.md5(click.get("appName") + click.get("appVersion") + click.get("uid") + "reportClick"),
                click.get("sign"));
    }

    @Test
    public void aFailedLookupOffersTheOriginalFile() throws Exception {
        // Null makes the lookup answer 500.
        replaceAnswer = null;
        PopupWindow sheet = pageDownloadsTheApk();
        awaitCall("replaceAppByUrl");
        // With the lookup failed, the plain confirm layout shows instead.
        assertTrue(sheet.getContentView().findViewById(R.id.download_confirm_layout).isShown());
        String shown = AppDriver.text(sheet.getContentView());
        // The file name from the download URL is offered.
        assertTrue(shown, shown.contains("reader.apk"));
        // A short wait gives any late exposure report time to reach the server before the check.
        TimeUnit.MILLISECONDS.sleep(200);
        synchronized (calls) {
            assertFalse(calls.keySet().toString(), calls.containsKey("reportExposure"));
        }
    }
}
