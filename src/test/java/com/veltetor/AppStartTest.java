package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README's start command runs it: the launcher screen, the user agreement,
 * then BrowserActivity's home page with its search bar and bottom bar. It prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherLeadsPastTheAgreementToTheHomePage() throws Exception {
        Activity start = AppDriver.launch();
        assertEquals(StartBrowserActivity.class, start.getClass());
        String launcher = AppDriver.screen(start);
        System.out.println("Launcher screen: " + launcher);
        assertTrue(launcher, launcher.contains(start.getString(R.string.flow_str)));

        AppDriver.agree();
        BrowserActivity browser = (BrowserActivity) AppDriver.next(start);
        String home = AppDriver.screen(browser);
        System.out.println("Home page: " + home);
        assertTrue(shown(browser.findViewById(R.id.bottom_nav_bar)));
        assertTrue(shown(browser.findViewById(R.id.home_urlbar)));
        assertTrue(home, home.contains(browser.getString(R.string.home_search_button)));
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
