/*
 * Checks the home grid with no server reply: it must show the built-in sites. A tap on the second
 * cell must start BrowserActivity with the site's url extra, and a long press on the third must
 * start NavSiteActivity. cell() maps a flat position to a view across the grid's rows and is
 * shared with the other home-page tests.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.homepages.navsite.NavSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The nav-site grid: the built-in sites of DefaultConfigs; a tap opens the site, a long press the editor. */
@RunWith(RobolectricTestRunner.class)
public class NavSitesTest {
    /**
     * Seven built-in titles, each in brackets and separated by spaces as AppDriver.text renders
     * them; OpenScreenAdsTest checks against this same constant.
     */
    static final String BUILT_IN = "[京 东] [搜 索] [58招聘] [视 频] [爱淘宝] [网址大全] [小说]";

    @Test
    public void theBuiltInSitesShowAndOpenOnTapAndTheEditorOnLongPress() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        View grid = browser.findViewById(R.id.recommend_layout);
        assertEquals(BUILT_IN, AppDriver.text(grid));

        cell(grid, 1).performClick();
        // The tap's intent is read from the application's shadow, while the long press's intent is
        // read from the activity's shadow.
        Intent opened = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.portal.example/mz.htm", opened.getStringExtra("url"));

        cell(grid, 2).performLongClick();
        ShadowLooper.idleMainLooper();
        Intent editor = shadowOf(browser).getNextStartedActivity();
        assertEquals(NavSiteActivity.class.getName(), editor.getComponent().getClassName());
    }

    /** The site cell at the given position (rows of cells). */
    static View cell(View grid, int position) {
        // Counts cells row by row, so with rows of four cells position 5 is the second cell of the
        // second row; a position past the last cell throws AssertionError.
        int seen = 0;
        ViewGroup rows = (ViewGroup) grid;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++, seen++) {
                if (seen == position) {
                    return row.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no cell " + position);
    }
}
