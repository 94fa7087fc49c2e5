package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Server sites merged into the grid, then edited in NavSiteActivity (remove, done, grid updated). */
@RunWith(RobolectricTestRunner.class)
public class NavSiteEditTest {
    private static final String SITES = "{\"envelop\":{\"v\":\"7\",\"rowsCount\":1,\"data\":["
            + site("a1", "Alpha", 1) + "," + site("b2", "Beta", 0) + "," + site("c3", "Gamma", 0) + "]}}";

    private static String site(String id, String title, int locked) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"isLocked\":" + locked
                + ",\"jump\":{\"type\":2001,\"loginStatus\":2,\"url\":\"http://" + id + ".example/\"}}";
    }

    @Test
    public void serverSitesReplaceTheBuiltInOnesAndTheEditorRemovesOne() throws Exception {
        HomeServer server = new HomeServer().answer("/V30/navSite/index", SITES);
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final View grid = browser.findViewById(R.id.recommend_layout);
            assertTrue(HomeServer.await(() -> AppDriver.text(grid).equals("[Alpha] [Beta] [Gamma]")));

            NavSitesTest.cell(grid, 0).performLongClick();
            ShadowLooper.idleMainLooper();
            Activity editor = AppDriver.next(browser);
            GridView sites = editor.findViewById(R.id.nav_site_edit_grid);
            assertEquals("[Alpha] [Beta] [Gamma]", AppDriver.text(sites));
            assertEquals(View.GONE, sites.getChildAt(0).findViewById(R.id.nav_site_remove_btn).getVisibility());
            sites.getChildAt(1).findViewById(R.id.nav_site_remove_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("[Alpha] [Gamma]", AppDriver.text(sites));
            editor.findViewById(R.id.nav_site_edit_done).performClick();
            assertTrue(editor.isFinishing());
            assertTrue(HomeServer.await(() -> AppDriver.text(grid).equals("[Alpha] [Gamma]")));
        } finally {
            server.stop();
        }
    }
}
