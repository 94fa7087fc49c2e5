/*
 * Checks the H5 live task screen, both as a push opens it and as a task center task with an H5
 * live jump does. Each test starts a fresh server and launches and agrees to the app; task tests
 * first load a one-task list through loadTask, then click task 30 through the bridge. The page's
 * WebView callbacks are invoked directly to drive the title, the error page and the page
 * lifecycle, and the server's request log shows that no finishTask call was made.
 */
package com.veltetor.starunion.livetask;

import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.taskcenter.TaskCenterLoader;
import com.veltetor.starunion.taskcenter.TaskCenterViewBridge;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * H5 live task pages: opened by a push, or for a task of the task center whose jump is an H5 live
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTaskTest {
    private AccountTestKit.Server server;

    @Before
    public void startApp() throws Exception {
        server = new AccountTestKit.Server();
        AppDriver.launch();
        AppDriver.agree();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static WebView page(Activity activity) {
        return AccountTestKit.find(activity.findViewById(R.id.webview_container), WebView.class);
    }

    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.tv_nav_bar_title)).getText().toString();
    }

    /**
     * The jump argument is spliced raw into the list, so callers pass a JSON object, not a quoted
     * string; the task always has id 30.
     */
    private static void loadTask(String jump) {
        TaskCenterLoader.parseTaskList("{\"status\":1,\"code\":10000,\"data\":{\"taskList\":[{\"taskId\":30,\"taskType\":30,"
                + "\"title\":\"Live\",\"buttonName\":\"Go\",\"isFinished\":0,\"maxTimes\":1,\"finishedTimes\":0,\"jump\":" + jump + "}]}}");
    }

    @Test
    public void pushOpensItsPageWithThePageTitleAndAFailedLoadShowsTheErrorPage() throws Exception {
        // A push passes its URL straight in, and the page loads it as is.
        H5LiveTaskLauncher.openPushH5(AppDriver.app(), "http://live.example/spring");
        Activity live = AccountTestKit.started(H5LiveTaskActivity.class);
        WebView web = page(live);
        assertEquals("http://live.example/spring", shadowOf(web).getLastLoadedUrl());
        // Calling the chrome client's title callback stands in for the page reporting its title;
        // the nav bar copies it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Spring event");
        assertEquals("Spring event", title(live));
        // Error code -2 is the value of WebViewClient.ERROR_HOST_LOOKUP; the failed load turns the
        // error page visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://live.example/spring");
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_error_page).getVisibility());
    }

    @Test
    public void taskWithAnH5LiveJumpOpensItsPageAndSubmitsNothingInThisBuild() throws Exception {
        loadTask("{\"type\":2003,\"url\":\"http://live.example/task30\"}");
        Activity taskCenter = AccountTestKit.started(com.veltetor.BrowserActivity.class);
        new TaskCenterViewBridge(taskCenter).handleTaskClick(30, null);
        Activity live = AccountTestKit.started(H5LiveTaskActivity.class);
        WebView web = page(live);
        assertEquals("http://live.example/task30", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A full start and finish of the page plus settle give any completion request time to go
        // out; none reaches finishTask.
        client.onPageStarted(web, "http://live.example/task30", null);
        client.onPageFinished(web, "http://live.example/task30");
        AccountTestKit.settle();
        assertNull(server.got("/V30/apiTask/finishTask"));
    }

    @Test
    public void liveTaskWithoutAPageTellsTheUserAndOpensNothing() throws Exception {
        // A jump with a toast but no URL shows that toast on click instead of opening a page.
        loadTask("{\"type\":2003,\"toast\":\"The event is over\"}");
        Activity taskCenter = AccountTestKit.started(com.veltetor.BrowserActivity.class);
        new TaskCenterViewBridge(taskCenter).handleTaskClick(30, null);
        assertEquals("The event is over", toast());

        H5LiveTaskLauncher.openH5LiveTask(AppDriver.app(), "http://live.example/x", null);
        // Drops the start queued by openH5LiveTask, so the activity checked below is the one that
        // openTask(…, 99) opens.
        shadowOf(AppDriver.app()).getNextStartedActivity();
        // Task 99 is not in the loaded list, so the page has no URL: it shows the empty-URL toast
        // and finishes itself.
        H5LiveTaskLauncher.openTask(AppDriver.app(), 99);
        Activity live = AccountTestKit.started(H5LiveTaskActivity.class);
        assertEquals(live.getString(R.string.h5_live_task_url_empty_tips), toast());
        assertTrue(live.isFinishing());
    }
}
