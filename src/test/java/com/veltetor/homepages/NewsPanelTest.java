package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.module.ChannelAdapterFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home page's news panel: swiped up it opens below the news search bar and channel tabs
 * (tabsBar), which stay hidden over the weather card while it is closed. The news list is the
 * plug-in's page; the plug-in is not part of this app, so the panel says the news is not available.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPanelTest {
    @Test
    public void swipingUpOpensTheNewsUnderItsTabsBarAndBackClosesIt() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        SlidingUpPanelLayout panel = browser.findViewById(R.id.sliding_up_panel_layout);
        View news = browser.findViewById(R.id.bottom_sliding_panel);
        View tabsBar = browser.findViewById(R.id.tabsBar);
        assertFalse(tabsBar.isShown());
        assertTrue(browser.findViewById(R.id.weather_detail_layout).isShown());

        swipe(panel, news.getTop() + 20, -300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(tabsBar.isShown());
        assertEquals(tabsBar.getBottom(), news.getTop());
        Fragment channels = browser.getSupportFragmentManager().findFragmentById(R.id.frame_tab_container)
                .getChildFragmentManager().findFragmentById(R.id.bottom_sliding_panel);
        assertTrue(channels instanceof ChannelAdapterFragment);
        assertTrue(channels.getView().findViewById(R.id.channel_news_empty).isShown());

        HomeTabsTest.pressBack(browser);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(tabsBar.isShown());
    }

    static void swipe(View view, float fromY, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, fromY + dy, 0));
    }
}
