/*
 * Tests for the plain web page activity, each run after agreement so that nothing is sent to the
 * start screen. StartJobs.agreed also drains the activities opened during agreement, so
 * startedByApp afterwards returns only what the test itself triggered. Each test finds the page's
 * WebView through the webView helper and checks what the Robolectric WebView shadow last loaded.
 * The error-page test calls the WebViewClient callbacks by hand, because the shadowed WebView
 * loads no network content.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.setting.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The policy pages and any address in a plain web page, with an error page that retries. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Before
    public void agreed() throws Exception {
        // Without agreement first, activities started here would be redirected to the start
        // screen.
        StartJobs.agreed();
    }

    /**
     * Only direct children of R.id.content are searched, and the first WebView found is returned.
     * If there is none, an AssertionError fails the test with a clear message.
     */
    private static WebView webView(Activity page) {
        ViewGroup content = page.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }

    @Test
    public void aboutPageOpensThePrivacyPolicy() throws Exception {
        Activity about = AppDriver.start(new Intent(AppDriver.app(), AboutActivity.class));
        // The whole screen text is passed as the assertion message, so a failure shows what was
        // rendered instead of the expected version text 12.5.2.
        assertTrue(AppDriver.screen(about), AppDriver.screen(about).contains("12.5.2"));
        about.findViewById(R.id.layout_privacy_policy).performClick();
        // The click starts the page from the application context, so its intent is read from the
        // application shadow and not from the about activity.
        Activity page = AppDriver.start(StartJobs.startedByApp());
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("http://backend.example/privacy/oem.html", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageShowsTheErrorPageWhoseRefreshLoadsItAgain() throws Exception {
        WebViewActivity.start("http://terms.example/a.html", "Terms", 0);
        Activity page = AppDriver.start(StartJobs.startedByApp());
        assertEquals("Terms", ((android.widget.TextView) page.findViewById(R.id.web_nav_title)).getText().toString());
        WebView web = webView(page);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // This stands in for a failed host lookup on the requested address, which is the only way
        // to reach the error page in this environment.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", "http://terms.example/a.html");
        View refresh = page.findViewById(R.id.tv_404_refresh);
        assertTrue(refresh.isShown());
        assertTrue(AppDriver.text(page.findViewById(R.id.content)).contains(page.getString(R.string.error_page_title)));

        // Loading about:blank first changes the last loaded URL, so the check below proves that
        // refresh itself reloads the failed address.
        web.loadUrl("about:blank");
        refresh.performClick();
        assertEquals("http://terms.example/a.html", shadow.getLastLoadedUrl());
        // A finished load of the same address is expected to hide the error page again.
        client.onPageFinished(web, "http://terms.example/a.html");
        assertFalse(refresh.isShown());
    }
}
