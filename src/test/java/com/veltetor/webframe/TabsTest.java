/*
 * Exercises the tab switcher through the real views. barButton finds bottom bar buttons by type,
 * openSwitcher opens the switcher, click presses a view by id and idles a second, and shown reads
 * all text in the window. Pages opens addresses in the current tab and replays their loads, while
 * Pages.tabs gives the controller whose tab count and current page the tests check. twoTabs builds
 * the common start: one loaded page, a new tab from the switcher, and a second loaded page.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.bottomnav.BottomWebNavBarItemView;
import com.veltetor.webframe.tab.PageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tabs: the card-stack switcher with new tab, switch, close and close all, the limit, save and restore. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** The web page's bottom bar button: 10002 forward, 10005 the tab switcher. */
    static BottomWebNavBarItemView barButton(BrowserActivity browser, int type) {
        // Searches the whole window in tree order and returns the first shown button whose view
        // holder has the given type. Hidden buttons of the same type are passed over.
        for (BottomWebNavBarItemView item : Pages.find(browser.getWindow().getDecorView(), BottomWebNavBarItemView.class)) {
            if (item.getViewHolder().type == type && item.isShown()) {
                return item;
            }
        }
        // A missing button fails the test at once instead of returning null.
        throw new AssertionError("no bar button " + type);
    }

    /**
     * All text in the window, in the bracketed form of AppDriver.text, used for contains checks
     * and failure messages.
     */
    private static String shown(BrowserActivity browser) {
        return AppDriver.text(browser.getWindow().getDecorView());
    }

    private static void click(BrowserActivity browser, int id) {
        browser.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void openSwitcher(BrowserActivity browser) {
        barButton(browser, 10005).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A page in the current tab, then a new tab from the switcher with a second page. */
    private static PageView[] twoTabs(BrowserActivity browser) {
        PageView first = Pages.open("http://one.example/");
        Pages.load(first, "http://one.example/");
        openSwitcher(browser);
        click(browser, R.id.tab_switcher_new);
        PageView second = Pages.open("http://two.example/");
        Pages.load(second, "http://two.example/");
        return new PageView[]{first, second};
    }

    @Test
    public void theSwitcherShowsACardPerTabOpensSwitchesAndClosesTabs() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        PageView first = Pages.open("http://one.example/");
        Pages.load(first, "http://one.example/");
        openSwitcher(browser);
        // The switcher shows the one tab's URL on its card, followed by three more texts.
        assertTrue(shown(browser), shown(browser).contains("[http://one.example/] [返回] [新建窗口] [关闭全部]"));

        // A new tab becomes current and shows the home page, not a WebView.
        click(browser, R.id.tab_switcher_new);
        assertEquals(2, Pages.tabs().getTabCount());
        assertNotSame(first, Pages.current());
        assertTrue(browser.findViewById(R.id.home_urlbar).isShown());
        PageView second = Pages.open("http://two.example/");
        Pages.load(second, "http://two.example/");

        openSwitcher(browser);
        ViewGroup cards = browser.findViewById(R.id.tab_switcher_cards);
        assertEquals(2, cards.getChildCount());
        // Cards follow the tab order, so card 0 is the first tab.
        cards.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(first, Pages.current());
        assertTrue(first.getWebView().isShown());

        openSwitcher(browser);
        cards = browser.findViewById(R.id.tab_switcher_cards);
        cards.getChildAt(0).findViewById(R.id.btn_close).performClick(); // the tab on screen: its neighbour takes over
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One tab is left, and the switcher stays open with a single card showing the second tab's
        // URL.
        assertEquals(1, Pages.tabs().getTabCount());
        assertSame(second, Pages.current());
        assertEquals(1, ((ViewGroup) browser.findViewById(R.id.tab_switcher_cards)).getChildCount());
        assertTrue(AppDriver.text(browser.findViewById(R.id.tab_switcher_cards)).contains("http://two.example/"));
    }

    @Test
    public void closeAllAsksThenLeavesOneEmptyTabOnTheHomePage() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        PageView[] tabs = twoTabs(browser);
        openSwitcher(browser);
        click(browser, R.id.tab_switcher_close_all);
        // Close all asks first in a dialog, and the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, Pages.tabs().getTabCount());
        // Neither old page survives: a fresh blank page is current, the switcher has closed and
        // the home page shows.
        assertTrue(Pages.current() != tabs[0] && Pages.current() != tabs[1]);
        assertTrue(Pages.current().isBlank());
        assertNull(browser.findViewById(R.id.tab_switcher_cards));
        assertTrue(browser.findViewById(R.id.home_urlbar).isShown());
    }

    @Test
    public void noMoreThanEightTabsOpenFromTheSwitcherOrFromAPage() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // The browser starts with one tab, and each of the seven rounds loads a page and adds a
        // tab, so the count reaches 8.
        for (int i = 1; i < 8; i++) {
            Pages.load(Pages.open("http://site" + i + ".example/"), "http://site" + i + ".example/");
            openSwitcher(browser);
            click(browser, R.id.tab_switcher_new);
        }
        assertEquals(8, Pages.tabs().getTabCount());
        Pages.load(Pages.open("http://site8.example/"), "http://site8.example/");

        openSwitcher(browser);
        // A ninth tab from the switcher is refused with the max_tabs_warning toast.
        click(browser, R.id.tab_switcher_new);
        assertEquals(8, Pages.tabs().getTabCount());
        assertEquals("[" + browser.getString(R.string.max_tabs_warning) + "]", Pages.toast());

        // Dialog state is reset, then the controller itself is asked for a ninth tab. It keeps 8
        // and shows the same toast.
        ShadowDialog.reset();
        Pages.tabs().openTab("http://three.example/", true, false, 0);
        assertEquals(8, Pages.tabs().getTabCount());
        assertEquals("[" + browser.getString(R.string.max_tabs_warning) + "]", Pages.toast());
    }

    @Test
    public void theOpenTabsComeBackWhenTheUserRestoresThemAfterARestart() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        twoTabs(browser);
        // The instance state is saved before a new browser is started, as it would be when the
        // activity is stopped.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(browser, new Bundle());

        browser = AppDriver.startBrowser();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The restarted browser has a single tab until btn_restore is pressed.
        assertEquals(1, Pages.tabs().getTabCount());
        click(browser, R.id.btn_restore);

        assertEquals(2, Pages.tabs().getTabCount());
        // Tabs are restored in order: the first, at index 0, reloads one.example, and the second,
        // now current, reloads two.example and shows its WebView.
        assertEquals("http://one.example/", Pages.lastLoaded(Pages.tabs().getCurrentTab().getTab(0)));
        assertEquals("http://two.example/", Pages.lastLoaded(Pages.current()));
        assertTrue(Pages.current().getWebView().isShown());
    }
}
