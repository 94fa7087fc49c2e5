package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.js.appwhite.AppJumpRuleManager;
import com.veltetor.webframe.tab.PageView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app-jump guard: a page's link into another application is allowed, refused or asked about. */
@RunWith(RobolectricTestRunner.class)
public class AppJumpTest {

    private static String appLink(String pkg) {
        return "intent://item/9#Intent;scheme=shopapp;package=" + pkg
                + ";S.browser_fallback_url=http%3A%2F%2Fshop.example%2Fitem%2F9;end";
    }

    /** Makes the system resolve the link to the given application, as if it were installed. */
    private static void install(String pkg) throws Exception {
        // The registered intent is the parsed link plus the BROWSABLE category, so resolution is
        // keyed to that intent.
        Intent intent = Intent.parseUri(appLink(pkg), Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ItemActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The shop page follows the app link; returns whether the browser kept the link from the WebView. */
    private static boolean follow(PageView page, String link) {
        WebView web = page.getWebView();
        // true means the browser took the link over, and false leaves the WebView to load it. The
        // idle lets a dialog or activity start posted by the guard happen before the test checks.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    private static PageView shopPage() throws Exception {
        AppDriver.startBrowser();
        PageView page = Pages.open("http://shop.example/item/9");
        Pages.load(page, "http://shop.example/item/9");
        // Pops every activity start made so far, so started only reports starts caused by the
        // links.
        while (started(page) != null) {
            // the start's own requests (permissions) are not the page's
        }
        // Clears dialog history so that getLatestDialog only sees a dialog from the guard.
        ShadowDialog.reset();
        return page;
    }

    private static Intent started(PageView page) {
        // The WebView's context is the BrowserActivity, whose recorded starts are read one at a
        // time.
        return shadowOf((BrowserActivity) page.getWebView().getContext()).getNextStartedActivity();
    }

    @Test
    public void theUserIsAskedAndAnAllowedAppOpensWithoutAskingAgain() throws Exception {
        install("com.example.shop");
        PageView page = shopPage();
        // For an app not yet decided on, the guard takes the link and asks, naming the package in
        // the app_jump_prompt text. It starts nothing until the user answers.
        assertTrue(follow(page, appLink("com.example.shop")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.text(dialog.getWindow().getDecorView()), AppDriver.text(dialog.getWindow().getDecorView())
                .contains(AppDriver.app().getString(R.string.app_jump_prompt, "com.example.shop")));
        assertNull(started(page));

        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent open = started(page);
        assertEquals("com.example.shop", open.getPackage());
        assertEquals("shopapp://item/9", open.getDataString());

        ShadowDialog.reset();
        // After one confirmation, the same app opens again with no dialog.
        follow(page, appLink("com.example.shop"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.example.shop", started(page).getPackage());
    }

    @Test
    public void aSkippedAppStaysClosedForTheRestOfTheSession() throws Exception {
        install("com.example.mall");
        PageView page = shopPage();
        follow(page, appLink("com.example.mall"));
        // Declining starts nothing. Later links into the same app are then taken with no dialog
        // and no start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertNull(started(page));

        ShadowDialog.reset();
        assertTrue(follow(page, appLink("com.example.mall")));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(page));
    }

    @Test
    public void theRulesRefuseOrAllowAJumpFromTheirSites() throws Exception {
        install("com.example.deals");
        install("com.example.coupons");
        AppJumpRuleManager.parseRules(new ByteArrayInputStream(("package,url,ruleType,operation\n"
                + "com.example.deals,http://shop.example/item,4,3\n"
                + "com.example.coupons,all,1,2\n").getBytes("UTF-8")), null);
        PageView page = shopPage();

        // The deals rule refuses the jump from this page: the link is taken, no dialog shows and
        // nothing starts.
        assertTrue(follow(page, appLink("com.example.deals")));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(page));

        // The coupons rule opens the app without asking.
        follow(page, appLink("com.example.coupons"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.example.coupons", started(page).getPackage());
    }

    @Test
    public void aLinkToAMissingAppLoadsItsWebFallbackAndWebLinksStayInThePage() throws Exception {
        PageView page = shopPage();
        // Nothing resolves the absent package, so the guard takes the link and loads its fallback
        // URL in the page instead.
        assertTrue(follow(page, appLink("com.example.absent")));
        assertEquals("http://shop.example/item/9", Pages.lastLoaded(page));
        assertNull(started(page));
        // An ordinary https link is not taken, so the WebView loads it itself.
        assertFalse(follow(page, "https://shop.example/cart"));
    }
}
