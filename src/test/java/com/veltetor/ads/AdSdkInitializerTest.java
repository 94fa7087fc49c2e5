/*
 * Robolectric tests of the browser start with the ad SDKs set up but no ad service to answer. Each
 * test first writes the current version code as first_launch_version_code, so that the launch does
 * not count as a first one. After the main looper runs, the ActivityHost registered under
 * BrowserActivity_ActivityService is asked whether any open-screen or insert ad is still showing.
 */
package com.veltetor.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltetor.AppDriver;
import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.utils.BrowserFlavor;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the second launch on, the start sets up the ad SDKs; with no ad service the SDK reports
 * failure and the home page opens without any ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkInitializerTest {
    @Test
    public void aLaterLaunchSetsUpTheAdsAndOpensTheHomePageWithoutAnAd() throws Exception {
        PreferenceUtils.putInt(AppDriver.app(), "first_launch_version_code", AppInfo.getVersionCode(AppDriver.app()));
        // This is a precondition. The test is only meaningful in a build flavor with this feature
        // enabled.
        assertTrue(BrowserFlavor.isFeatureEnabled());
        BrowserActivity browser = AppDriver.startBrowser();
        ShadowLooper.idleMainLooper();
        // Browser.hasInit confirms that start-up work ran during the idle above.
        assertTrue(Browser.hasInit);
        BrowserActivity.ActivityHost host = ServiceRegistry.getInstance()
                .getService("BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
        assertFalse(host.isHomeOpenScreenShowing());
        assertFalse(host.isInsertScreenShowing());
        // A visible bottom navigation bar shows that the home page is on screen rather than being
        // covered.
        assertTrue(browser.findViewById(R.id.bottom_nav_bar).isShown());
    }

    @Test
    public void aBusinessInsertAdTheSdkFailsToLoadIsNotLeftShowing() throws Exception {
        PreferenceUtils.putInt(AppDriver.app(), "first_launch_version_code", AppInfo.getVersionCode(AppDriver.app()));
        // The insert-ad settings list one rule with proportion 1, so that business ad type is the
        // one tried. No service answers, so it has to fail to load.
        PreferenceUtils.putString(AppDriver.app(), "open_screen_ad_data", "{\"chaping\":{\"version\":6,\"frequency\":0,"
                + "\"totalTimes\":9,\"rules\":[{\"adtype\":\"2345business_19\",\"proportion\":1}]}}");
        AppDriver.startBrowser();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        BrowserActivity.ActivityHost host = ServiceRegistry.getInstance()
                .getService("BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
        assertFalse(host.isInsertScreenShowing());
        // Neither the insert screen nor the special-dialog flag may be left set after the failure.
        assertFalse(Browser.isSpecialDialogShow());
    }
}
