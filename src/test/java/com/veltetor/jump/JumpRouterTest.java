/*
 * Checks how JumpRouter.jump turns a JumpBean's type and url into an activity start, the login
 * page, a fallback page or toast, or nothing, and what it reports to its callback. Each test
 * builds a bean, calls jump, then compares the recorded callback events and the intent that
 * StartJobs.startedByApp returns. A web jump's intent is also started, to check which page loads.
 */
package com.veltetor.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.StartJobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server-driven jumps (JumpBean types) open tabs, pages, the login page or a fallback page. */
@RunWith(RobolectricTestRunner.class)
public class JumpRouterTest {
    /**
     * Holds callback events in the order they arrive. JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final JumpRouter.JumpCallback callback = new JumpRouter.JumpCallback() {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResult(boolean success) {
            calls.add("result " + success);
        }
    };

    /**
     * Runs StartJobs.agreed before every test, so each jump starts from the state that helper sets
     * up.
     */
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    /**
     * Only type and url are set; loginStatus, backupUrl and toast keep their defaults.
     */
    private static JumpBean bean(int type, String url) {
        JumpBean bean = new JumpBean();
        bean.type = type;
        bean.url = url;
        return bean;
    }

    @Test
    public void aJumpToAWebPageOpensItInTheBrowser() throws Exception {
        assertTrue(JumpRouter.jump(bean(2001, "http://jump.example/a.html"), callback));
        assertEquals("[start, result true]", calls.toString());
        Intent intent = StartJobs.startedByApp();
        assertEquals("action_common_jump", intent.getAction());
        AppDriver.start(intent);
        assertEquals("http://jump.example/a.html", StartJobs.currentUrl());
    }

    @Test
    public void aJumpThatNeedsALoginOpensTheLoginPageFirst() throws Exception {
        JumpBean bean = bean(2001, "http://jump.example/b.html");
        bean.loginStatus = JumpBean.LOGIN_STATUS_CHECK;
        // With LOGIN_STATUS_CHECK, jump still returns true but starts the login activity and calls
        // neither callback method. The second startedByApp returning null shows that no other
        // start followed.
        assertTrue(JumpRouter.jump(bean, callback));
        assertEquals("com.zendevan.activity.UCLoginActivity", StartJobs.startedByApp().getComponent().getClassName());
        assertTrue(calls.isEmpty());
        assertNull(StartJobs.startedByApp());
    }

    @Test
    public void aDeepLinkNoAppTakesFallsBackToItsBackupPageOrToast() throws Exception {
        shadowOf(AppDriver.app()).checkActivities(true);
        JumpBean link = bean(4001, "someapp://open");
        link.backupUrl = "http://backup.example/";
        // A null callback is accepted and records nothing, so the list checked below holds only
        // the second jump's events.
        assertTrue(JumpRouter.jump(link, null));
        Intent backup = StartJobs.startedByApp();
        assertEquals(BrowserActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals("http://backup.example/", backup.getStringExtra("url"));

        link.backupUrl = null;
        link.toast = "Install the app first";
        assertTrue(JumpRouter.jump(link, callback));
        assertEquals("[start, result false]", calls.toString());
        assertEquals("Install the app first", StartJobs.toast());
    }

    @Test
    public void anUnknownTypeOrABadAddressOpensNothing() {
        // Types -1 and 5555 return false before onStart is called. Type 2001 with an address that
        // is not a web address returns true, reports start then result false, and starts nothing.
        assertFalse(JumpRouter.jump(bean(-1, null), callback));
        assertFalse(JumpRouter.jump(bean(5555, null), callback));
        assertTrue(calls.isEmpty());
        assertTrue(JumpRouter.jump(bean(2001, "not a web address"), callback));
        assertEquals("[start, result false]", calls.toString());
        assertNull(StartJobs.startedByApp());
    }
}
