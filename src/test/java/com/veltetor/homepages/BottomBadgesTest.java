/*
 * Checks the bottom bar's red dots against a navTabs answer served by HomeServer and the
 * setting_hint preference. Tab 1's server superscript shows until the tab is tapped; the tap
 * stores a click time in the model and in the sp_nav_tab_model preference. Tab 3's hint goes once
 * UpdateHintManager marks the banner shown. Two later refreshModel calls check that a bar with a
 * changed jumpType is not applied. They also check that a superscript added to an otherwise
 * unchanged bar lights tab 2 on the same view object.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.homepages.model.NavTabsBean;
import com.veltetor.update.UpdateHintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bottom bar's badges: a server red dot that a tap dismisses, the Mine tab's settings hint, and
 * later server answers (BottomBarModelManager.refreshModel): an invalid bar is ignored, a new badge
 * on the same bar reaches its tab without rebuilding the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomBadgesTest {
    /**
     * Four tabs with jumpTypes 2, 4, 5 and 12 under bar version 9. Only the tab at index 1 carries
     * a superscript: scriptType 1 with hideInterval 24.
     */
    private static final String TABS = "{\"bottombar\":{\"version\":\"9\",\"data\":["
            + "{\"jumpType\":2},{\"jumpType\":4,\"superScript\":{\"scriptType\":1,\"hideInterval\":24}},"
            + "{\"jumpType\":5},{\"jumpType\":12}]}}";

    @Test
    public void aTapDismissesTheServerRedDotAndTheSettingsHintMarksMine() throws Exception {
        // Set before the browser starts, so the tab at index 3 already shows its hint when the bar
        // is built.
        PreferenceUtils.putBoolean(AppDriver.app(), "setting_hint", true);
        HomeServer server = new HomeServer().answer("/V30/navTabs/index", TABS);
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final ViewGroup tabs = browser.findViewById(R.id.bottom_nav_bar_container);
            // Index 1 is the only tab with a server superscript, so its dot appearing shows the
            // served bar has been applied.
            assertTrue(HomeServer.await(() -> redPoint(tabs, 1) == View.VISIBLE));
            assertEquals(View.GONE, redPoint(tabs, 2));
            assertEquals(View.VISIBLE, redPoint(tabs, 3));

            tabs.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, redPoint(tabs, 1));
            assertTrue(BottomBarModelManager.getBottomItems().get(1).superScript.clickTime > 0);
            assertTrue(PreferenceUtils.getString(browser, "sp_nav_tab_model", "").contains("clickTime"));

            UpdateHintManager.getInstance().markBannerShown();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, redPoint(tabs, 3));

            // Kept so the test can show below that the second refresh updates tab 2 in place
            // instead of rebuilding the bar.
            View news = tabs.getChildAt(2);
            // The same bar with jumpType 5 changed to 1. The final jumpType assertion (still 5)
            // shows this answer was not applied.
            BottomBarModelManager.refreshModel(JSON.parseObject(TABS.replace("\"jumpType\":5", "\"jumpType\":1"),
                    NavTabsBean.class).bottombar);
            // The same bar with a scriptType 1 superscript added to the jumpType 5 tab, which must
            // make tab 2's dot visible.
            BottomBarModelManager.refreshModel(JSON.parseObject(TABS.replace("\"jumpType\":5}",
                    "\"jumpType\":5,\"superScript\":{\"scriptType\":1}}"), NavTabsBean.class).bottombar);
            ShadowLooper.idleMainLooper();
            assertEquals(news, tabs.getChildAt(2));
            assertEquals(View.VISIBLE, redPoint(tabs, 2));
            assertEquals(5, BottomBarModelManager.getBottomItems().get(2).jumpType);
        } finally {
            server.stop();
        }
    }

    /**
     * Visibility of the top_red_point view inside the bar child at index.
     */
    private static int redPoint(ViewGroup tabs, int index) {
        return tabs.getChildAt(index).findViewById(R.id.top_red_point).getVisibility();
    }
}
