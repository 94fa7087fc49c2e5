/*
 * Serves three ad sections with rules, cold-starts the app twice through the launcher, and brings
 * the second browser back from the background. After the first start the test waits for the saved
 * ad data. It checks that the data keeps its version while each rules list is empty. Each state
 * then asserts that no open-screen container is shown and that the home page is up. The first
 * browser is destroyed before the second cold start.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartBrowserActivity;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.insertscreen.OpenScreenAdManager;
import com.veltetor.homepages.insertscreen.OperationADNetData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Open-screen (cold and hot) and insert-screen ads. Their ad-type lists are blanked in the code, so
 * every rule the server sends is dropped and each start takes the "no ad" path to the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenAdsTest {
    /**
     * Three rules whose proportions 50, 30 and 20 add up to 100, with an empty data list; all
     * three sections reuse this text.
     */
    private static final String RULES = "\"rules\":[{\"adtype\":\"baidu\",\"proportion\":50,\"url\":\"\"},"
            + "{\"adtype\":\"guide_novel\",\"proportion\":30},{\"adtype\":\"vip\",\"proportion\":20}],\"data\":[]";
    /**
     * kaiping has version 4 and duration 5, kaipingHot has version 5 and backgroundRuntime 1, and
     * chaping has version 6. Each has frequency 0 and totalTimes 9, but only kaiping's version is
     * asserted.
     */
    private static final String ADS = "{\"kaiping\":{\"version\":4,\"duration\":5,\"frequency\":0,\"totalTimes\":9," + RULES + "},"
            + "\"kaipingHot\":{\"version\":5,\"frequency\":0,\"totalTimes\":9,\"backgroundRuntime\":1," + RULES + "},"
            + "\"chaping\":{\"version\":6,\"frequency\":0,\"totalTimes\":9," + RULES + "}}";

    @Test
    public void serverRulesAreDroppedAndColdAndHotStartsShowTheHomePage() throws Exception {
        HomeServer server = new HomeServer().answer("/V30/operationAd/index", ADS);
        try {
            ActivityController<BrowserActivity> first = coldStart();
            // The ad data arrives from the network after startup, so the test waits for it.
            assertTrue(HomeServer.await(() -> OpenScreenAdManager.getInstance().getAdData() != null));
            OperationADNetData saved = OpenScreenAdManager.getInstance().getAdData();
            // The kaiping version survives while every rules list is empty, so the section was
            // parsed but its rules were dropped.
            assertEquals(4, saved.kaiping.version);
            assertTrue(saved.kaiping.rules.isEmpty());
            assertTrue(saved.kaipingHot.rules.isEmpty());
            assertTrue(saved.chaping.rules.isEmpty());
            assertNoAdOver(first.get());
            first.pause().stop().destroy();

            ActivityController<BrowserActivity> second = coldStart();
            assertNoAdOver(second.get());

            second.pause().stop();
            // Stopping stores the time the app became invisible, and a value above 0 shows it was
            // written.
            assertTrue(PreferenceUtils.getLong(AppDriver.app(), "APP_BECOME_INVISIBLE", 0L) > 0);
            // Lets two seconds of main-looper time pass while the app is in the background.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Clears earlier intents, so the check after resume sees only what the return itself
            // starts.
            shadowOf(AppDriver.app()).clearNextStartedActivities();
            second.restart().start().resume();
            ShadowLooper.idleMainLooper();
            // Null means the return from the background started no other activity.
            assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
            assertNoAdOver(second.get());
        } finally {
            server.stop();
        }
    }

    /** The launcher, past the agreement on first run, then the browser it opens; the launcher is closed. */
    private static ActivityController<BrowserActivity> coldStart() throws Exception {
        // Grants the phone-state and storage permissions before the launcher is built, so its
        // checks find them granted.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), StartBrowserActivity.class);
        ActivityController<StartBrowserActivity> launcher = Robolectric.buildActivity(StartBrowserActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        AppDriver.agree();
        // The browser is built from the exact intent the launcher started, so it gets the same
        // extras.
        Intent toBrowser = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().stop().destroy();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, toBrowser).setup();
        ShadowLooper.idleMainLooper();
        return browser;
    }

    private static void assertNoAdOver(BrowserActivity browser) {
        View openScreen = browser.findViewById(R.id.open_screen_container);
        // The container may be missing from the layout, and null counts as not shown.
        assertFalse(openScreen != null && openScreen.isShown());
        assertTrue(browser.findViewById(R.id.bottom_nav_bar).isShown());
        assertEquals(NavSitesTest.BUILT_IN, AppDriver.text(browser.findViewById(R.id.recommend_layout)));
    }
}
