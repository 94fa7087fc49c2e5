/*
 * Opens the weather card's city page so the web toolbar shows, then drives the main menu from the
 * toolbar's MENU child. Settings, history and the forward item must each start their activity. The
 * no-trace and refresh items toggle WebConfig's private and night modes with a toast each time,
 * and share opens a dialog with the copy-link entry. The mask hides the menu, and the toolbar's
 * HOME child swaps the web toolbar for the home bar. The menu's back item, on a reopened page,
 * finishes the activity. openMenu advances the clock one second before each tap and requires
 * exactly one shown child in popup_menu_container.
 */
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
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.tab.TabController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page's toolbar (BottomNavBarGroup) and the main menu it opens (MainMenuController):
 * settings, history, downloads; private mode; the night check; sharing the page; the mask; toolbar home;
 * exit.
 * ActivityUtils keeps its last click time in a static field, so each class drives one app run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Child indexes of the menu and home buttons in the web toolbar's container.
     */
    private static final int MENU = 2;
    private static final int HOME = 3;

    @Test
    public void theToolbarMenuOpensPagesSwitchesModesClosesAndExits() throws Exception {
        BrowserActivity browser = openWebPage();
        // Each item is tapped on a freshly opened menu and checked against the class name of the
        // next started activity.
        assertStarts(browser, R.id.menu_settings, SettingsActivity.class);
        assertStarts(browser, R.id.menu_history, HistoryAndFavoriteActivity.class);
        assertStarts(browser, R.id.menu_forward, DownLoadPagerActivity.class);

        // Each toggle is tapped twice on a reopened menu, on and then off, with its matching toast
        // each time. The test therefore leaves private and night mode off.
        openMenu(browser).findViewById(R.id.menu_no_trace).performClick();
        assertTrue(WebConfig.getInstance().isNonTraceMode());
        assertEquals("[" + browser.getString(R.string.no_trace_browse_open) + "]", toast());
        openMenu(browser).findViewById(R.id.menu_no_trace).performClick();
        assertFalse(WebConfig.getInstance().isNonTraceMode());
        assertEquals("[" + browser.getString(R.string.no_trace_browse_close) + "]", toast());
        // Here menu_refresh is the item that switches night mode.
        openMenu(browser).findViewById(R.id.menu_refresh).performClick();
        assertTrue(WebConfig.getInstance().isNightMode());
        assertEquals("[" + browser.getString(R.string.night_mode_on_tip) + "]", toast());
        openMenu(browser).findViewById(R.id.menu_refresh).performClick();
        assertFalse(WebConfig.getInstance().isNightMode());
        assertEquals("[" + browser.getString(R.string.night_mode_off_tip) + "]", toast());

        openMenu(browser).findViewById(R.id.menu_share).performClick();
        ShadowLooper.idleMainLooper();
        // The share sheet is the latest dialog. Its text must include the copy-link label, and it
        // is dismissed before the next menu opens.
        String sheet = AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(sheet, sheet.contains(browser.getString(R.string.umeng_share_copy_link)));
        ShadowDialog.getLatestDialog().dismiss();

        View menu = openMenu(browser);
        menu.findViewById(R.id.menu_mask).performClick();
        // The clock is advanced one second before the menu's visibility is read, and the menu must
        // then be INVISIBLE, not GONE.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Toolbar home leaves the page: the web toolbar must be hidden and the home bottom bar
        // shown.
        toolbar(browser).getChildAt(HOME).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        assertTrue(browser.findViewById(R.id.bottom_nav_bar).isShown());

        // Reopens the city page so the web toolbar, and with it the menu, is available again for
        // the exit.
        browser.findViewById(R.id.weather_detail_layout).performClick();
        ShadowLooper.idleMainLooper();
        openMenu(browser).findViewById(R.id.menu_back).performClick();
        assertTrue(browser.isFinishing());
    }

    /**
     * Text of the latest toast's view as AppDriver.text renders it, wrapped in brackets as the
     * assertions expect.
     */
    private static String toast() {
        return AppDriver.text(ShadowToast.getLatestToast().getView());
    }

    /** Starts the app and taps the weather card, which (offline) opens the city page in a tab. */
    static BrowserActivity openWebPage() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        browser.findViewById(R.id.weather_detail_layout).performClick();
        ShadowLooper.idleMainLooper();
        TabController tabs = ServiceRegistry.getInstance()
                .getService("BrowserActivity_webview_controller", TabController.class);
        // The weather card must have opened the weather navigation page in the current tab, with
        // the web toolbar showing.
        assertEquals("http://m.weather.example/navigation/", tabs.getCurrentUrl());
        assertTrue(browser.findViewById(R.id.bottom_web_nav_bar).isShown());
        return browser;
    }

    static ViewGroup toolbar(BrowserActivity browser) {
        return browser.findViewById(R.id.bottom_web_nav_bar).findViewById(R.id.bottom_nav_bar_container);
    }

    /** Taps the toolbar's menu button; returns the menu shown in the popup container. */
    static View openMenu(BrowserActivity browser) {
        // Advancing the clock one second before each tap keeps successive menu taps apart in time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        toolbar(browser).getChildAt(MENU).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup popup = browser.findViewById(R.id.popup_menu_container);
        // The popup container must hold exactly one child and it must be shown; that child is the
        // menu returned.
        assertEquals(1, popup.getChildCount());
        assertTrue(popup.getChildAt(0).isShown());
        return popup.getChildAt(0);
    }

    private static void assertStarts(BrowserActivity browser, int item, Class<?> page) {
        openMenu(browser).findViewById(item).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the activity
        // started by this item's tap.
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
    }
}
