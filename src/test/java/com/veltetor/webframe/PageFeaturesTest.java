/*
 * Tests how the browser answers a page's requests by calling the shadow WebView's clients and
 * listeners directly. Every test starts from openPage: one tab with PAGE loaded through Pages.
 * Long presses set a hit test result and show the context menu, which appears as a PopupWindow.
 * File choosers are traced through the started chooser intent and its result, and fullscreen video
 * goes through onShowCustomView and the back key. An app download goes through the
 * DownloadListener to a mock server that refuses every request.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.webframe.tab.PageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/** What a page asks of the browser: the long-press menu, file upload, fullscreen video, an app download. */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {
    private static final String PAGE = "http://news.example/";

    /**
     * Started only by the download test; no other test sends it a request.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Cleared after each test so that a later test does not use the stopped server's address.
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    private static PageView openPage() throws Exception {
        AppDriver.startBrowser();
        PageView page = Pages.open(PAGE);
        Pages.load(page, PAGE);
        return page;
    }

    /** Long-presses the page where the WebView finds the given kind of target; returns the menu. */
    private static View longPress(WebView web, int type, String extra) {
        // The hit test result decides which menu the browser builds. extra is the link or image
        // address, or null for a plain page.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        web.showContextMenu();
        ShadowLooper.idleMainLooper();
        // The menu is the application's most recent PopupWindow, and it must be showing before its
        // content view is returned.
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void aLongPressedLinkOpensInABackgroundTab() throws Exception {
        PageView page = openPage();
        View menu = longPress(page.getWebView(), WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://news.example/story");
        // A link press gets a menu of exactly these three texts, in this order.
        assertEquals("[新窗口打开] [后台打开] [复制链接]", AppDriver.text(menu));

        // Opening in the background adds a tab but leaves the current page where it is.
        menu.findViewById(R.id.long_click_open_background).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, Pages.tabs().getTabCount());
        assertSame(page, Pages.current());
        // The new tab, at index 1, was told to load the pressed link.
        assertEquals("http://news.example/story", Pages.lastLoaded(Pages.tabs().getCurrentTab().getTab(1)));
    }

    @Test
    public void theLongPressMenuFitsWhatIsPressedPictureOrPage() throws Exception {
        PageView page = openPage();
        View menu = longPress(page.getWebView(), WebView.HitTestResult.IMAGE_TYPE, "http://news.example/a.png");
        // An image press must offer the save item.
        assertFalse(menu.findViewById(R.id.long_click_save_image) == null);
        // Opening the image makes a new page current, and that page loads the picture's address.
        menu.findViewById(R.id.long_click_open_image).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotSame(page, Pages.current());
        assertEquals("http://news.example/a.png", Pages.lastLoaded(Pages.current()));

        page = Pages.current();
        Pages.load(page, "http://news.example/a.png");
        // An unknown target with no extra gets the page menu. Its copy item copies the current
        // page's address, which here is the picture URL loaded just before.
        menu = longPress(page.getWebView(), WebView.HitTestResult.UNKNOWN_TYPE, null);
        menu.findViewById(R.id.long_click_copy_page).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://news.example/a.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[" + AppDriver.app().getString(R.string.text_copy_success) + "]", Pages.toast());
    }

    @Test
    public void aPageFileInputOffersCameraOrFilesAndGetsThePickedFile() throws Exception {
        PageView page = openPage();
        WebView web = page.getWebView();
        List<Uri> picked = new CopyOnWriteArrayList<>();
        ValueCallback<Uri[]> callback = value -> picked.addAll(java.util.Arrays.asList(value));
        // The client must return true, taking charge of the callback, before the started chooser
        // is checked.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new ImageInput()));

        BrowserActivity browser = (BrowserActivity) page.getWebView().getContext();
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // The chooser wraps a picker for the page's accept type. Its first extra intent is the
        // camera, which writes its photo under DCIM/browser-photos.
        Intent files = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", files.getType());
        Intent camera = (Intent) request.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().contains("/DCIM/browser-photos/"));

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the photo as data hands exactly that one URI to the page's
        // callback.
        shadowOf(browser).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked.toArray());
    }

    @Test
    public void aFileInputWithNoPickerOnTheDeviceIsAnsweredEmpty() throws Exception {
        PageView page = openPage();
        WebView web = page.getWebView();
        shadowOf(AppDriver.app()).checkActivities(true); // nothing on the device picks files or takes photos
        List<Uri[]> answers = new CopyOnWriteArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // With checkActivities on, starting the chooser fails because no activity matches. The
        // client still returns true and answers the callback itself.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new ImageInput()));
        assertEquals("[null]", answers.toString()); // the page's chooser is told nothing was picked
    }

    @Test
    public void aVideoGoesFullscreenInLandscapeUntilBack() throws Exception {
        PageView page = openPage();
        BrowserActivity browser = (BrowserActivity) page.getWebView().getContext();
        // Records the orientation before the video so the test can check that it comes back.
        int orientation = browser.getRequestedOrientation();
        View video = new View(browser);
        boolean[] ended = {false};
        // The callback only flips ended, which lets the test see the browser end the custom view.
        shadowOf(page.getWebView()).getWebChromeClient().onShowCustomView(video, () -> ended[0] = true);
        ShadowLooper.idleMainLooper();
        assertTrue(video.isShown());
        // 0 is SCREEN_ORIENTATION_LANDSCAPE, and the window must carry FLAG_FULLSCREEN while the
        // video shows.
        assertEquals(0, browser.getRequestedOrientation());
        assertTrue((browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Back leaves fullscreen: the video view goes, the page's callback runs, the old
        // orientation returns and the WebView shows again.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(video.isShown());
        assertTrue(ended[0]);
        assertEquals(orientation, browser.getRequestedOrientation());
        assertTrue(page.getWebView().isShown());
    }

    @Test
    public void anAppDownloadAsksTheStoreForAReplacementThenOffersTheFileItself() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every path is recorded and answered with 503, so the store lookup fails.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                return new MockResponse().setResponseCode(503);
            }
        });
        server.start();
        System.setProperty("http.base.override", server.url("/").toString());
        // Mounted external storage, with registerStats giving 100000 blocks in all and 90000 free
        // and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        PageView page = openPage();

        // The arguments are the URL, a user agent, an empty content disposition, the APK MIME type
        // and a length of 2048 bytes.
        shadowOf(page.getWebView()).getDownloadListener().onDownloadStart("http://apps.example/files/game.apk",
                "Mozilla/5.0", "", "application/vnd.android.package-archive", 2048);
        // Waits for both the request to /V10/appApi/index and a popup. The sheet must then name
        // game.apk, the last segment of the download URL.
        assertTrue(Pages.await(() -> asked.contains("/V10/appApi/index") && shadowOf(AppDriver.app()).getLatestPopupWindow() != null));
        String sheet = AppDriver.text(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView());
        assertTrue(sheet, sheet.contains("[game.apk]"));
    }

    /** What a page's {@code <input type="file" accept="image/*">} hands the browser. */
    private static class ImageInput extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
