package com.veltetor.homepages;

import static com.veltetor.homepages.MainMenuTest.openMenu;
import static com.veltetor.homepages.MainMenuTest.openWebPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.webframe.WebConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main menu's switches: private browsing, the night-mode check, and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTogglesTest {
    @Test
    public void privateModeFlipsEachTimeNightCheckTellsTheModeAndExitFinishes() throws Exception {
        BrowserActivity browser = openWebPage();
        assertEquals(false, WebConfig.getInstance().isNonTraceMode());
        openMenu(browser).findViewById(R.id.menu_no_trace).performClick();
        assertEquals(true, WebConfig.getInstance().isNonTraceMode());
        assertEquals("[" + browser.getString(R.string.no_trace_browse_open) + "]", toast());
        openMenu(browser).findViewById(R.id.menu_no_trace).performClick();
        assertEquals(false, WebConfig.getInstance().isNonTraceMode());
        assertEquals("[" + browser.getString(R.string.no_trace_browse_close) + "]", toast());

        PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("reader_mode_night_53", true).commit();
        openMenu(browser).findViewById(R.id.menu_refresh).performClick();
        assertEquals("[" + browser.getString(R.string.night_mode_on_tip) + "]", toast());

        openMenu(browser).findViewById(R.id.menu_back).performClick();
        assertTrue(browser.isFinishing());
    }

    private static String toast() {
        return AppDriver.text(ShadowToast.getLatestToast().getView());
    }
}
