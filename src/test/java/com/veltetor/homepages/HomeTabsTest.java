/*
 * Starts the browser and taps the bottom bar's tabs. shownPage checks which fragment in
 * frame_tab_container is visible, and assertShown checks that only the tapped tab's item is
 * enabled. A back key pair from another tab must return to HomePageFragment with the Home item
 * enabled again.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.bottomnav.BottomNavBarItemView;
import com.veltetor.gamepark.BridgeWebViewFragment;
import com.veltetor.module.novel.NovelListFragment;
import com.veltetor.starunion.livetask.H5LiveFragment;
import com.veltetor.video.NewsSDKShortVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** HomeFragmentController's tab pages, switched through the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void theDefaultBarShowsOneTabPageAtATimeAndBackReturnsHome() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ViewGroup tabs = browser.findViewById(R.id.bottom_nav_bar_container);
        // The default bar's labels in order, so indexes 0 to 3 are Home, Videos, Short videos and
        // Mine.
        assertEquals("[Home] [Videos] [Short videos] [Mine]", AppDriver.text(tabs));
        assertShown(browser, tabs, 3, MyMenuWebFragment.class);
        // No news plug-in is loaded, so the news list has no page and the one shown stays.
        assertShown(browser, tabs, 2, MyMenuWebFragment.class);
        // The Videos tab at index 1 is backed by NewsSDKShortVideoFragment.
        assertShown(browser, tabs, 1, NewsSDKShortVideoFragment.class);
        pressBack(browser);
        assertEquals(HomePageFragment.class, shownPage(browser).getClass());
        assertTrue(((BottomNavBarItemView) tabs.getChildAt(0)).getViewHolder().enabled);
    }

    /**
     * Taps the tab and runs the looper so the fragment switch commits. It then requires the given
     * page class to be the only one shown and the tapped item to be the only one enabled. For
     * index 2 the enabled item still moves to 2 although the shown page stays MyMenuWebFragment.
     */
    static void assertShown(BrowserActivity browser, ViewGroup tabs, int index, Class<?> page) {
        tabs.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page, shownPage(browser).getClass());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(i == index, ((BottomNavBarItemView) tabs.getChildAt(i)).getViewHolder().enabled);
        }
    }

    /** A back press as the window delivers it: down, then up. */
    static void pressBack(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The one tab page that is added and not hidden. */
    static Fragment shownPage(BrowserActivity browser) {
        // Stays null if no fragment in the container is visible; finding a second visible one
        // fails the test.
        Fragment shown = null;
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.frame_tab_container && !f.isHidden()) {
                assertEquals("two pages shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }
}
