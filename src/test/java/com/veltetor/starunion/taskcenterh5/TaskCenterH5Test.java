/*
 * Hosts TaskCenterWebFragment in a bare FragmentActivity and calls the jsx_* methods through the
 * jsCallJavaAllInOne bridge handler with pageCalls, as the fragment's H5 page does. It then checks
 * what the app does in return: task data stored in StarTaskCenterManager, activities started from
 * the host, toasts, the frozen state and the error view. openTaskCenter builds the host and finds
 * the WebView before each test. The tests that look tasks up call pageSendsTasks first, because
 * the manager only knows the tasks the page has sent.
 */
package com.veltetor.starunion.taskcenterh5;

import static com.veltetor.login.AccountTestKit.pageCalls;
import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.homepages.TaskCenterWebFragment;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/**
 * The H5 task center: its page (TaskCenterWebFragment's WebView) calls the app through the
 * jsCallJavaAllInOne bridge handler with the jsx_* methods.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterH5Test {
    /**
     * The task list as the page sends it: starLeagueInfo carries freeze 1, task 1 has finishedDay
     * 2, and task 27 is the check-in task.
     */
    static final String TASKS = "{\"status\":1,\"code\":10000,\"data\":{\"starLeagueInfo\":{\"freeze\":1},\"taskList\":["
            + "{\"taskId\":1,\"taskType\":1,\"title\":\"First\",\"buttonName\":\"Go\",\"isFinished\":0,\"maxTimes\":1,"
            + "\"finishedTimes\":0,\"finishedDay\":2},"
            + "{\"taskId\":27,\"taskType\":27,\"title\":\"Check in\",\"buttonName\":\"Go\",\"isFinished\":0,\"maxTimes\":1,"
            + "\"finishedTimes\":0}]}}";
    private AccountTestKit.Server server;
    private FragmentActivity host;
    private WebView page;

    @Before
    public void openTaskCenter() throws Exception {
        server = new AccountTestKit.Server();
        AppDriver.launch();
        AppDriver.agree();
        // setup() takes the host through create, start and resume before the fragment is added.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskCenterWebFragment fragment = TaskCenterWebFragment.newInstance(false, false);
        // commitNow attaches the fragment synchronously, and the idle lets work it posted to the
        // main looper run before the view tree is searched for the WebView.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        page = AccountTestKit.find(host.getWindow().getDecorView(), WebView.class);
        // Each getNextStartedActivity call removes one recorded start, so this loop empties the
        // record and later checks see only starts caused by the page.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // only the starts that the page causes count below
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Returns the bridge handler's answer as a string.
     */
    private String call(String method, String params) throws Exception {
        return pageCalls(page, "jsCallJavaAllInOne", method, params);
    }

    private void pageSendsTasks() throws Exception {
        // The task JSON goes in as a string value under switchData, so it is serialized twice:
        // once as TASKS and again inside the outer object. The answer's code must be 200.
        String answer = call("jsx_onTaskDataUpdated", JSON.toJSONString(java.util.Collections.singletonMap("switchData", TASKS)));
        assertEquals(200, JSON.parseObject(answer).getIntValue("code"));
    }

    @Test
    public void checkInPageOpensFromItsTaskForASignedInUser() throws Exception {
        pageSendsTasks();
        assertEquals("Check in", StarTaskCenterManager.getInstance().getTaskById(27).title);
        call("jsx_onTaskClick", "{\"taskId\":27}");
        // Without a signed-in account, clicking the check-in task starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        AccountManager.getInstance().saveAccount("u1", "11", "neo", "Neo", "13800000000");
        AccountManager.saveUserCookie("ck");
        // With an account and cookie saved, the same click opens BrowserActivity with the
        // taskCenter action and task_center_jump 2.
        call("jsx_onTaskClick", "{\"taskId\":27}");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.view.taskCenter", intent.getAction());
        assertEquals(2, intent.getIntExtra("task_center_jump", 0));

        // Task 4 is not in the list the page sent, so the click ends in the start-error toast.
        call("jsx_onTaskClick", "{\"taskId\":4}");
        assertEquals(host.getString(R.string.star_task_center_start_error), toast());
    }

    @Test
    public void checkInResultsMarkTheFirstTaskAndFreezeOnRiskControl() throws Exception {
        pageSendsTasks();
        // Check-in result 10007 marks task 1 finished. Although the list carried freeze 1,
        // isFrozen is still false at this point; subCode 10016 then sets it.
        call("jsx_onCheckInFinished", "{\"subCode\":10007}");
        assertEquals(1, StarTaskCenterManager.getInstance().getTaskById(1).isFinished);
        assertFalse(StarTaskCenterManager.getInstance().isFrozen());
        call("jsx_onCheckInFinished", "{\"subCode\":10016}");
        assertTrue(StarTaskCenterManager.getInstance().isFrozen());
    }

    @Test
    public void aPictureThatFailsToLoadLeavesTheTaskPageShown() throws Exception {
        assertFalse(host.findViewById(R.id.live_error_page).isShown());
        // A sub-resource request (isForMainFrame false), as a picture on the page would be.
        WebResourceRequest picture = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://img.example/banner.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError hostNotFound = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The error goes straight to the page's WebViewClient. A host-lookup failure for a
        // sub-resource must leave the error view hidden and the WebView shown.
        shadowOf(page).getWebViewClient().onReceivedError(page, picture, hostNotFound);
        ShadowLooper.idleMainLooper();
        assertFalse(host.findViewById(R.id.live_error_page).isShown());
        assertTrue(page.isShown());
    }
}
