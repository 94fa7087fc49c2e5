/*
 * Checks that the fourth bottom tab shows the H5 menu from the app's mywebzip folder and that its
 * tool buttons reach the app. The test first waits for menu.zip to be unpacked, then opens the
 * tab, finds the visible WebView and reports the page as finished. Each tool press then goes
 * through pressTool, which hands the bridge the same message a button sends. The steps share
 * static WebConfig state, so their order matters: the three presses of tool 3 go through dialog,
 * off, and dialog again.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.menu.ImageModeDialog;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.webframe.WebConfig;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The "Mine" tab: the H5 menu unpacked from menu.zip, whose tools call the app through the bridge
 * (settings, private mode told back to the page, night mode, and no-image mode with ImageModeDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {
    @Test
    public void theMinePageShowsTheUnpackedMenuAndItsToolsReachTheApp() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // Waits until the offline resource reports a non-empty html path, which the test takes to
        // mean menu.zip is unpacked; without this the tab would have no page to load.
        assertTrue(HomeServer.await(() -> !OfflineWebResource.getInstance().getHtmlPath().isEmpty()));
        ViewGroup tabs = browser.findViewById(R.id.bottom_nav_bar_container);
        // Index 3 is the fourth item of the bottom bar, which this test treats as the Mine tab.
        tabs.getChildAt(3).performClick();
        // Runs the main-thread work queued by the click, so the tab's views exist before the
        // WebView search.
        ShadowLooper.idleMainLooper();
        WebView page = shownWebView(browser.findViewById(R.id.frame_tab_container));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + browser.getFilesDir() + "/mywebzip/"));
        assertTrue(url, url.endsWith("/menu.html"));
        // The shadow WebView loads nothing by itself, so the test calls onPageFinished by hand;
        // app code that waits for the page to end then runs before any tool is pressed.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        pressTool(page, "0");
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        pressTool(page, "4");
        assertTrue(WebConfig.getInstance().isNonTraceMode());
        // Private mode is reported back to the page as evaluated JavaScript, and its text must
        // name both the notify function and the flag.
        String told = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(told, told.contains("jsx_notifyToolStutasChanged") && told.contains("isNonTraceMode"));

        pressTool(page, "2");
        assertTrue(WebConfig.getInstance().isNightMode());
        // toast() returns the text in brackets, the way AppDriver.text renders it, hence the
        // brackets around the string resource.
        assertEquals("[" + browser.getString(R.string.night_mode_on_tip) + "]", toast());

        pressTool(page, "3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageModeDialog && dialog.isShowing());
        dialog.findViewById(R.id.only_data).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(WebConfig.isSmartNoPic());
        assertEquals("[" + browser.getString(R.string.only_data_image_text_toast) + "]", toast());
        // With smart no-image mode on, another press of tool 3 turns it off with a toast, and the
        // test expects no dialog choice here.
        pressTool(page, "3");
        assertFalse(WebConfig.isSmartNoPic());
        assertEquals("[" + browser.getString(R.string.close_no_image_text_toast) + "]", toast());
        // On the third press the test clicks "never" on the dialog object it kept from the first
        // press.
        pressTool(page, "3");
        dialog.findViewById(R.id.never).performClick();
        assertTrue(WebConfig.getInstance().isNoImageMode());
        assertEquals("[" + browser.getString(R.string.never_image_text_toast) + "]", toast());
    }

    private static String toast() {
        return AppDriver.text(ShadowToast.getLatestToast().getView());
    }

    /** What menu.html sends when a tool button is pressed, handed to the bridge's page endpoint. */
    static void pressTool(WebView page, String tool) throws Exception {
        // Each inner object is stored as a string, so params is JSON text inside data, and data is
        // JSON text inside message.
        JSONObject data = new JSONObject().put("method", "jsx_onToolClick")
                .put("params", new JSONObject().put("toolType", tool).toString());
        JSONObject message = new JSONObject().put("handlerName", "jsCallJavaAllInOne").put("data", data.toString());
        // Returns the object the app registered as a JavaScript interface under the name
        // jsBridgeNative.
        Object endpoint = shadowOf(page).getJavascriptInterface("jsBridgeNative");
        Method send = endpoint.getClass().getMethod("send", String.class);
        // getMethod finds only public methods; setAccessible also lets the call go through when
        // the endpoint's class itself is not public.
        send.setAccessible(true);
        send.invoke(endpoint, message.toString());
        // Lets the main-thread work queued by the bridge run, so each effect can be asserted right
        // after the press.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first WebView for which isShown is true, or null; a
     * WebView on a hidden tab, or under a hidden parent, is skipped and the search goes on to the
     * next child.
     */
    static WebView shownWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
