/*
 * Serves a six-tab bottom bar and waits until the container has six children. The expected labels
 * show that the Tasks and Me entries appear as "Earn cash" and "Mine", not as the server text.
 * assertShown then taps each tab and checks the fragment class it shows. For the task tab, the
 * test also checks that the page is loaded from the unpacked taskcenterzip folder. Home is checked
 * last, after the test has switched away from it.
 */
package com.veltetor.homepages;

import static com.veltetor.homepages.HomeTabsTest.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.gamepark.BridgeWebViewFragment;
import com.veltetor.module.novel.NovelListFragment;
import com.veltetor.starunion.livetask.H5LiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom bar as the server configures it (BottomBarModelManager keeps it in a static cache). */
@RunWith(RobolectricTestRunner.class)
public class ServerTabsTest {
    /**
     * Six entries, each with a text and a jumpType; Live and Games carry urls, and Home carries a
     * channelType.
     */
    private static final String TABS = "{\"bottombar\":{\"version\":\"2\",\"data\":["
            + "{\"text\":\"Home\",\"jumpType\":2,\"channelType\":\"toutiao\"},"
            + "{\"text\":\"Tasks\",\"jumpType\":11},"
            + "{\"text\":\"Novels\",\"jumpType\":7},"
            + "{\"text\":\"Live\",\"jumpType\":8,\"url\":\"http://live.example/\"},"
            + "{\"text\":\"Games\",\"jumpType\":9,\"url\":\"http://games.example/\"},"
            + "{\"text\":\"Me\",\"jumpType\":12}]}}";

    @Test
    public void tabsFromTheServerOpenTaskCenterNovelLiveAndBridgePages() throws Exception {
        HomeServer server = new HomeServer().answer("/V30/navTabs/index", TABS);
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final ViewGroup tabs = browser.findViewById(R.id.bottom_nav_bar_container);
            // Six children means the server's bar has replaced the one built at startup.
            assertTrue(HomeServer.await(() -> tabs.getChildCount() == 6));
            assertEquals("[Home] [Earn cash] [Novels] [Live] [Games] [Mine]", AppDriver.text(tabs));
            // The task-center zip must be unpacked before its tab has a page to load.
            assertTrue(HomeServer.await(() -> !TaskCenterResManager.getInstance().getHtmlPath().isEmpty()));
            assertShown(browser, tabs, 1, TaskCenterWebFragment.class);
            String taskPage = shadowOf(MinePageTest.shownWebView(browser.findViewById(R.id.frame_tab_container))).getLastLoadedUrl();
            // The path must hold a folder of exactly 32 lowercase hex characters between
            // taskcenterzip and task.html.
            assertTrue(taskPage, taskPage.matches("file://.*/taskcenterzip/[0-9a-f]{32}/task.html"));
            assertShown(browser, tabs, 2, NovelListFragment.class);
            assertShown(browser, tabs, 3, H5LiveFragment.class);
            assertShown(browser, tabs, 4, BridgeWebViewFragment.class);
            assertShown(browser, tabs, 5, MyMenuWebFragment.class);
            assertShown(browser, tabs, 0, HomePageFragment.class);
        } finally {
            server.stop();
        }
    }
}
