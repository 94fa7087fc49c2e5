package com.veltetor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlEnterPageTest {
    @Test
    public void tappingTheHomeSearchBarOpensTheEntryPageWithItsThreeTabs() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        browser.findViewById(R.id.home_urlbar).performClick();
        Activity page = AppDriver.next(browser);
        assertEquals(BrowserUrlEnterActivity.class, page.getClass());
        String shown = AppDriver.screen(page);
        System.out.println("Entry page: " + shown);
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_inputrecord)));
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_bookmark)));
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_history)));
    }
}
