/*
 * Checks that nav sites from the server replace the home grid and that the editor changes them. A
 * HomeServer answers the nav-site endpoint with four sites, and the test waits for the home grid
 * to show them in order. A long press on the home grid opens the editor, where the test tries each
 * edit on its GridView and then presses done. It then waits for the home grid to follow, and taps
 * the cell after the three remaining sites, expecting the add page in the current tab. The server
 * is stopped in finally even when an assertion fails.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.tab.TabController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Server sites merged into the grid, then edited in NavSiteActivity (a locked site stays put, a drag
 * reorders, a remove button deletes, done saves and the grid follows); the "+" cell opens the add page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavSiteEditTest {
    /**
     * Four sites in server order, of which only Alpha has isLocked set to 1; the editor assertions
     * rely on that.
     */
    private static final String SITES = "{\"envelop\":{\"v\":\"7\",\"rowsCount\":1,\"data\":["
            + site("a1", "Alpha", 1) + "," + site("b2", "Beta", 0) + "," + site("c3", "Gamma", 0) + "," + site("d4", "Delta", 0) + "]}}";

    private static String site(String id, String title, int locked) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"isLocked\":" + locked
                + ",\"jump\":{\"type\":2001,\"loginStatus\":2,\"url\":\"http://" + id + ".example/\"}}";
    }

    /** What the grid does on a long press of a cell: it asks its item long-click listener. */
    private static boolean longPress(GridView grid, int position) {
        // Calls the listener directly instead of timing a real long press. Its boolean result is
        // what the test checks, and the position is passed as both position and id.
        return grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /** A finger held on one cell, moved over another and lifted. */
    private static void drag(GridView grid, View from, View to) {
        // All three events share the down time t, and their event times are 0, 50 and 100 ms after
        // it.
        long t = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so these are cell centres in the grid's own
        // coordinates; for example, a cell at left 0 with width 120 gives x 60.
        float x1 = from.getLeft() + from.getWidth() / 2f;
        float y1 = from.getTop() + from.getHeight() / 2f;
        float x2 = to.getLeft() + to.getWidth() / 2f;
        float y2 = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs queued main-thread work after the drop, so the new order can be read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverSitesReplaceTheBuiltInOnesAndTheEditorReordersAndRemoves() throws Exception {
        HomeServer server = new HomeServer().answer("/V30/navSite/index", SITES);
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final View grid = browser.findViewById(R.id.recommend_layout);
            assertTrue(HomeServer.await(() -> AppDriver.text(grid).equals("[Alpha] [Beta] [Gamma] [Delta]")));

            NavSitesTest.cell(grid, 0).performLongClick();
            ShadowLooper.idleMainLooper();
            Activity editor = AppDriver.next(browser);
            GridView sites = editor.findViewById(R.id.nav_site_edit_grid);
            assertEquals("[Alpha] [Beta] [Gamma] [Delta]", AppDriver.text(sites));
            // The locked site has no remove button, and its long press returns false, so it can be
            // neither moved nor removed.
            assertEquals(View.GONE, sites.getChildAt(0).findViewById(R.id.nav_site_remove_btn).getVisibility());
            assertFalse(longPress(sites, 0));

            assertTrue(longPress(sites, 1));
            // Beta's long press starts the drag, and dropping it on Gamma turns [Alpha] [Beta]
            // [Gamma] [Delta] into [Alpha] [Gamma] [Beta] [Delta].
            drag(sites, sites.getChildAt(1), sites.getChildAt(2));
            assertEquals("[Alpha] [Gamma] [Beta] [Delta]", AppDriver.text(sites));
            // After the reorder, position 3 is Delta, so this removes Delta.
            sites.getChildAt(3).findViewById(R.id.nav_site_remove_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("[Alpha] [Gamma] [Beta]", AppDriver.text(sites));
            editor.findViewById(R.id.nav_site_edit_done).performClick();
            assertTrue(editor.isFinishing());
            // The home grid updates after the editor finishes, not at once, so the test waits for
            // the saved order.
            assertTrue(HomeServer.await(() -> AppDriver.text(grid).equals("[Alpha] [Gamma] [Beta]")));

            // With three sites left, index 3 is the "+" cell that follows them.
            NavSitesTest.cell(grid, 3).performClick();
            ShadowLooper.idleMainLooper();
            // The add page opens in the current tab, read from the tab controller that
            // ServiceRegistry holds under this string key.
            TabController tabs = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_webview_controller", TabController.class);
            assertEquals("http://app.navsite.example/addgrid/index.htm#mod:c=tj", tabs.getCurrentUrl());
        } finally {
            server.stop();
        }
    }
}
