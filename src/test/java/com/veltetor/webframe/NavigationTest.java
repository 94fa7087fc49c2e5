/*
 * Checks moving through a tab's history in three ways. Each test starts the browser, opens a tab
 * on FIRST and replays the loads of FIRST and SECOND through Pages, so the shadow WebView holds
 * two history entries. The back key, the forward bar button and horizontal swipes then move
 * between those entries. After each move, Pages.reload replays the page events that the shadow
 * never sends on its own.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.bottomnav.BottomWebNavBarItemView;
import com.veltetor.webframe.tab.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Back and forward in a tab: the back key, the bottom bar's forward button and the edge swipe. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String FIRST = "http://news.example/";
    private static final String SECOND = "http://news.example/story";

    /**
     * Leaves SECOND as the current entry, with FIRST behind it.
     */
    private static PageView openTwoPages() {
        PageView page = Pages.open(FIRST);
        Pages.load(page, FIRST);
        Pages.load(page, SECOND);
        return page;
    }

    @Test
    public void theBackKeyGoesBackInTheTabAndTheForwardButtonReturns() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        PageView page = openTwoPages();
        WebView web = page.getWebView();

        pressBack(browser);
        assertEquals(FIRST, web.getUrl());
        // Going back only changes the shadow's URL. The replay gives the tab the start and finish
        // reports that a real WebView would send.
        Pages.reload(page, FIRST);

        // Type 10002 is the forward button. It must be enabled because SECOND is still ahead in
        // the history.
        BottomWebNavBarItemView forward = TabsTest.barButton(browser, 10002);
        assertTrue(forward.isEnabled());
        forward.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SECOND, web.getUrl());

        pressBack(browser);
        Pages.reload(page, FIRST);
        pressBack(browser); // on the tab's first page back leaves for the home page
        assertTrue(browser.findViewById(com.veltetor.R.id.home_urlbar).isShown());
        assertFalse(web.isShown());
    }

    /**
     * Sends the back key as a full press, DOWN then UP, and idles so that work the activity posts
     * runs before the caller asserts.
     */
    private static void pressBack(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSwipeFromTheEdgeGoesBackAndTheOtherWayForward() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // scroll_switch is set true in the default preferences before the pages open. apply
        // updates the in-memory values at once, even though the disk write happens later.
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("scroll_switch", true).apply();
        PageView page = openTwoPages();
        WebView web = page.getWebView();
        // From x 2 to 318 is a swipe that starts at the left edge and moves right. It must call
        // goBack exactly once on the WebView.
        swipe(web, 2, 318);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        Pages.reload(page, FIRST);
        // The mirror swipe, from 318 to 2, must call goForward exactly once.
        swipe(web, 318, 2);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    private static void swipe(WebView web, float fromX, float toX) throws InterruptedException {
        Thread.sleep(600); // the guide drops a swipe that starts within 500 ms of its last touch or its creation
        long t = SystemClock.uptimeMillis();
        float y = 100;
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps from fromX to toX. For 2 to 318, step 5 is 2 + 316 * 5 / 10 = 160,
            // and step 10 lands on 318. The MOVE times run from t + 10 to t + 100.
            float x = fromX + (toX - fromX) * i / 10;
            web.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP comes 20 ms after the last MOVE, at the target point.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
