/*
 * Checks the JavaScript bridge registered on each tab's WebView under the name
 * browserActivityBridege. The bridge is fetched from the shadow WebView and called directly, as a
 * page would call it.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivityBridege;
import com.veltetor.webframe.tab.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "browserActivityBridege" interface that every tab gives its pages (search tasks). */
@RunWith(RobolectricTestRunner.class)
public class TabJsInterfaceTest {

    private static BrowserActivityBridege bridgeOf(PageView page) {
        return (BrowserActivityBridege) shadowOf(page.getWebView()).getJavascriptInterface("browserActivityBridege");
    }

    @Test
    public void everyTabGivesItsPagesTheSearchTaskInterface() throws Exception {
        AppDriver.startBrowser();
        PageView first = Pages.open("http://search.example/?q=tea");
        // A second tab opened straight through the controller, to check that it gets the bridge as
        // well.
        PageView second = Pages.tabs().openTab("http://search.example/?q=rice", false, false, 0);
        assertNotSame(first, second);

        for (PageView page : new PageView[]{first, second}) {
            // The common parameters come back as JSON text with the platform and OS version
            // fields, the same for both tabs.
            JSONObject params = JSON.parseObject(bridgeOf(page).getH5SearchTaskCommonParams());
            assertEquals("android", params.getString("commonPlatform"));
            assertEquals("35", params.getString("commonOSVersion"));
        }
        // without the native crypto library the page gets empty text
        assertEquals("", bridgeOf(second).getH5SearchTaskEncryptString("tea"));
    }

    @Test
    public void aPageRegistersItsSearchTaskWithTheTabOnScreen() throws Exception {
        AppDriver.startBrowser();
        PageView page = Pages.open("http://search.example/?q=tea");
        // Registering a URL and a keyword stores the keyword under that URL in the page's reward
        // info.
        bridgeOf(page).getH5SearchTaskUrlAndKeyWorld("http://search.example/?q=tea", "tea");
        assertEquals("tea", page.getRewardInfo().getParams().get("http://search.example/?q=tea"));
    }
}
