package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.webframe.tab.TabController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web page's toolbar (BottomNavBarGroup) and the main menu it opens (MainMenuController).
 * ActivityUtils keeps its last click time in a static field, so each class drives one app run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final int MENU = 2;
    private static final int HOME = 3;

    @Test
    public void theToolbarMenuOpensSettingsHistoryAndDownloads() throws Exception {
        BrowserActivity browser = openWebPage();
        assertStarts(browser, R.id.menu_settings, SettingsActivity.class);
        assertStarts(browser, R.id.menu_history, HistoryAndFavoriteActivity.class);
        assertStarts(browser, R.id.menu_forward, DownLoadPagerActivity.class);

        View menu = openMenu(browser);
        menu.findViewById(R.id.menu_mask).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        toolbar(browser).getChildAt(HOME).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        assertTrue(browser.findViewById(R.id.bottom_nav_bar).isShown());
    }

    /** Starts the app and taps the weather card, which (offline) opens the city page in a tab. */
    static BrowserActivity openWebPage() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        browser.findViewById(R.id.weather_detail_layout).performClick();
        ShadowLooper.idleMainLooper();
        TabController tabs = ServiceRegistry.getInstance()
                .getService("BrowserActivity_webview_controller", TabController.class);
        assertEquals("http://m.weather.example/navigation/", tabs.getCurrentUrl());
        assertTrue(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        return browser;
    }

    static ViewGroup toolbar(BrowserActivity browser) {
        return browser.findViewById(R.id.bottom_web_nav_bar).findViewById(R.id.bottom_nav_bar_container);
    }

    /** Taps the toolbar's menu button; returns the menu shown in the popup container. */
    static View openMenu(BrowserActivity browser) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        toolbar(browser).getChildAt(MENU).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup popup = browser.findViewById(R.id.popup_menu_container);
        assertEquals(1, popup.getChildCount());
        assertTrue(popup.getChildAt(0).isShown());
        return popup.getChildAt(0);
    }

    private static void assertStarts(BrowserActivity browser, int item, Class<?> page) {
        openMenu(browser).findViewById(item).performClick();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
    }
}
