/*
 * Checks the hourly gold badge on the home address bar as it is driven by the task center page.
 * The helper starts the browser, mounts the task center web fragment in a separate host activity
 * and calls the page interface with a task-list JSON, as the page's script would, then returns the
 * badge from the browser. tasks() builds a one-task list whose status and countDown vary per test:
 * status 1 shows the claimable amount, and status 2 shows a countdown that turns back into the
 * amount. A test server is started inside each test and stopped after it.
 */
package com.veltetor.starunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.homepages.TaskCenterWebFragment;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.integralgold.RewardGoldView;
import com.zendevan.activity.UCLoginActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hourly gold badge on the home page's address bar (task 8). In this (OEM) build the task list
 * reaches the app through the H5 task center page.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardGoldTest {
    /**
     * Assigned inside each test, while stopServer calls stop on it after every test, so each test
     * must set it.
     */
    private AccountTestKit.Server server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * hourGoldCoin of 30 is the amount the badge is expected to show; status and countDown are
     * spliced in as bare numbers.
     */
    private static String tasks(int status, int countDown) {
        return "{\"status\":1,\"code\":10000,\"data\":{\"taskList\":[{\"taskId\":8,\"taskType\":8,\"title\":\"Hourly gold\","
                + "\"buttonName\":\"Claim\",\"isFinished\":0,\"maxTimes\":24,\"finishedTimes\":0,\"status\":" + status
                + ",\"countDown\":" + countDown + ",\"hourGoldCoin\":30}]}}";
    }

    /** The browser's home page, then the task center page reporting its task list. */
    private RewardGoldView homeBadgeAfterTheTaskCenterReports(String tasks) throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // A plain FragmentActivity hosts the fragment, apart from the browser whose badge is read.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TaskCenterWebFragment.newInstance(false, false)).commitNow();
        WebView page = AccountTestKit.find(host.getWindow().getDecorView(), WebView.class);
        // The payload maps switchData to the task JSON as a string, so that JSON ends up nested as
        // an encoded string inside the outer object.
        AccountTestKit.pageCalls(page, "jsCallJavaAllInOne", "jsx_onTaskDataUpdated",
                JSON.toJSONString(Collections.singletonMap("switchData", tasks)));
        // One second of main-looper time lets the update reach the home badge.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (RewardGoldView) browser.findViewById(R.id.home_urlbar_right_goldview);
    }

    @Test
    public void taskCenterListShowsTheBadgeAndAClaimWithoutLoginOpensTheLoginPage() throws Exception {
        server = new AccountTestKit.Server();
        RewardGoldView gold = homeBadgeAfterTheTaskCenterReports(tasks(1, 0));
        assertEquals(View.VISIBLE, gold.getVisibility());
        String badge = AppDriver.text(gold);
        assertTrue(badge, badge.contains("30") && badge.contains(gold.getContext().getString(R.string.home_integral_get_gold)));

        // Without a logged-in account, a claim opens the login page and leaves the account logged
        // out.
        gold.performClick();
        AccountTestKit.started(UCLoginActivity.class);
        assertFalse(AccountManager.getInstance().isLogined());
    }

    @Test
    public void countdownBadgeTicksAndExplainsItselfOnTap() throws Exception {
        server = new AccountTestKit.Server();
        // A countDown of 65 seconds reads as 01:05; the assertion only checks the prefix 01:0.
        RewardGoldView gold = homeBadgeAfterTheTaskCenterReports(tasks(2, 65));
        assertTrue(AppDriver.text(gold), AppDriver.text(gold).contains("01:0"));
        gold.performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.text(tip.getWindow().getDecorView())
                .contains(gold.getContext().getString(R.string.star_integral_countdown_default_tip)));

        // Seventy seconds outlast the 65-second countdown, after which the badge shows the 30
        // coins again.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        assertTrue(AppDriver.text(gold), AppDriver.text(gold).contains("30"));
    }
}
