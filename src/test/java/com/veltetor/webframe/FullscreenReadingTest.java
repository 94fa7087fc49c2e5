/*
 * Drives fullscreen reading end to end in one Robolectric test. A page is opened and loaded
 * through Pages, and the bottom bar and the menu_full_mode item switch the mode on. A tap on the
 * WebView then hides the bottom bar and the address bar. The single FullScreenToggleView put into
 * the window brings both bars back and then leaves the view tree again.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.view.FullScreenToggleView;
import com.veltetor.webframe.tab.PageView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fullscreen reading, on its own: WebConfig reads the preferences of the first Application of the JVM,
 * so a second test in the class would not see the menu's setting.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenReadingTest {
    @Test
    public void theMenuSwitchHidesTheBarsOnTouchAndTheFloatingButtonBringsThemBack() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        PageView page = Pages.open("http://novel.example/");
        Pages.load(page, "http://novel.example/");
        // Bar buttons are found by type through TabsTest.barButton. The second of idling after the
        // click lets posted work run before menu_full_mode is looked up in the activity.
        TabsTest.barButton(browser, 10003).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        browser.findViewById(R.id.menu_full_mode).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Pages.toast renders the toast's view in the bracketed form of AppDriver.text, so a toast
        // with one text reads as that text inside square brackets.
        assertEquals("[" + browser.getString(R.string.full_model_open) + "]", Pages.toast());

        WebView web = page.getWebView();
        long t = SystemClock.uptimeMillis();
        // A plain tap: DOWN and UP at the same point (100, 100), 50 ms apart, both carrying the
        // DOWN time as their start time.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        assertFalse(browser.findViewById(R.id.web_address_bar).isShown());
        // The whole decor view is searched, so exactly one toggle may exist anywhere in the
        // window.
        List<FullScreenToggleView> exit = Pages.find(browser.getWindow().getDecorView(), FullScreenToggleView.class);
        assertEquals(1, exit.size());

        exit.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        assertTrue(browser.findViewById(R.id.web_address_bar).isShown());
        assertTrue(Pages.find(browser.getWindow().getDecorView(), FullScreenToggleView.class).isEmpty());
    }
}
