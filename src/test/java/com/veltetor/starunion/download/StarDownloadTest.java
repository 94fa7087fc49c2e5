/*
 * Opens the answer task page through the task center bridge, then plays the page's side of the
 * starUnionApp interface by calling its methods reflectively and reading back the downloadChange
 * scripts the app loads into the WebView. Every test shares openAnswerTaskPage, which launches the
 * app, agrees, clicks task 6 and finds the page's WebView, and closePage, which destroys the page
 * and stops the server. Package installs, connectivity, storage and the download database are set
 * per test to reach each answer: not installed, installed, a stale running row, no network, a full
 * download, or opening an app never fetched.
 */
package com.veltetor.starunion.download;

import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.download.activities.StarDownloadActivity;
import com.veltetor.starunion.taskcenter.TaskCenterViewBridge;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * App downloads for rewards: the page of the answer task (StarDownloadActivity) asks through its
 * starUnionApp interface for an app's state and to download or open it; the app answers with
 * downloadChange(...) calls on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StarDownloadTest {
    /**
     * Left without its closing brace, so each test appends either "}" or an action field plus the
     * brace.
     */
    private static final String APP = "{\"btnId\":\"b1\",\"packageName\":\"com.example.game\",\"url\":\"http://apps.example/game.apk?ch=7\"";
    private AccountTestKit.Server server;
    private Activity page;
    private WebView web;

    @Before
    public void openAnswerTaskPage() throws Exception {
        server = new AccountTestKit.Server();
        AppDriver.launch();
        AppDriver.agree();
        Activity browser = AccountTestKit.started(BrowserActivity.class);
        new TaskCenterViewBridge(browser).handleTaskClick(6, "http://answer.example/quiz");
        page = AccountTestKit.started(StarDownloadActivity.class);
        web = AccountTestKit.find(page.findViewById(R.id.webview_container), WebView.class);
    }

    @After
    public void closePage() throws Exception {
        // Closed within its own test, as the user leaves it: it unregisters its install receiver.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        server.stop();
    }

    /**
     * Looks up the object the page registered as starUnionApp and calls its one-String method by
     * reflection, as the page's script would. setAccessible lets the call through even when the
     * object's class is not public. Idling the main looper afterwards runs any reply the call
     * posted.
     */
    private Object pageAsks(String method, String json) throws Exception {
        Object app = shadowOf(web).getJavascriptInterface("starUnionApp");
        Method call = app.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        Object answer = call.invoke(app, json);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /**
     * Replies reach the page as a loaded javascript: URL; the JSON argument sits between the first
     * and the last single quote. For example, "javascript: downloadChange('{...}')" yields {...}.
     */
    private JSONObject lastDownloadChange() {
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript: downloadChange('"));
        return JSON.parseObject(script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')));
    }

    @Test
    public void answerTaskPageTellsThePageWhetherTheAppIsInstalled() throws Exception {
        assertEquals("http://answer.example/quiz", shadowOf(web).getLastLoadedUrl());
        JSONObject state = JSON.parseObject((String) pageAsks("queryDownloadStatus", APP + "}"));
        assertEquals("b1", state.getString("btnId"));
        // Before the package is registered the answer is state 0; afterwards it becomes state 10
        // with progress 100.
        assertEquals(0, state.getIntValue("state"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        shadowOf(page.getPackageManager()).installPackage(installed);
        state = JSON.parseObject((String) pageAsks("queryDownloadStatus", APP + "}"));
        assertEquals(10, state.getIntValue("state"));
        assertEquals(100, state.getIntValue("progress"));
    }

    @Test
    public void aDownloadLeftRunningByAnEndedProcessIsAnsweredAsNotStarted() throws Exception {
        Downloads stale = new Downloads();
        stale.uri = "http://apps.example/game.apk?ch=7";
        // A row for the same URL is written straight into the database with stored status 192 and
        // no service behind it; the page still receives state 0.
        stale.status = 192;
        DownloadDatabase.getInstance().insert(stale);
        JSONObject state = JSON.parseObject((String) pageAsks("queryDownloadStatus", APP + "}"));
        assertEquals("b1", state.getString("btnId"));
        assertEquals(0, state.getIntValue("state"));
    }

    @Test
    public void downloadWithoutNetworkFailsOnThePagesButton() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startDownload ends in the failure toast and a downloadChange
        // that puts button b1 back to state 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pageAsks("startDownload", APP + ",\"action\":1}");
        assertEquals(page.getString(R.string.tips_union_app_download_fail), toast());
        JSONObject change = lastDownloadChange();
        assertEquals("b1", change.getString("btnId"));
        assertEquals(0, change.getIntValue("state"));
    }

    @Test
    public void downloadFetchesTheAppOpensOneInstallerAndTellsThePageItIsDone() throws Exception {
        // A real APK (the build's aapt package), served in one piece: it arrives before the page hears of it.
        Buffer apk = new Buffer().write(Files.readAllBytes(Paths.get("target/resources.ap_")));
        // Requests for /game.apk get the whole file and all others get 404; the buffer is cloned
        // for each response because reading an okio Buffer consumes it.
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/game.apk".equals(request.getPath()) ? new MockResponse().setBody(apk.clone())
                        : new MockResponse().setResponseCode(404);
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage reporting 10000 blocks, with 9000 free and available, lets the
        // download's storage checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 9000, 9000);
        String url = server.web.url("/game.apk").toString();
        // The app URL is swapped for the mock server's, so the download actually hits the
        // dispatcher above.
        pageAsks("startDownload", APP.replace("http://apps.example/game.apk?ch=7", url) + ",\"action\":1}");
        long id = DownloadDatabase.getInstance().queryByUrl(url)._id;
        // Polls for up to 250 × 20 ms = 5 s while the service still lists this download, then
        // waits for the page to be told progress 100.
        for (int i = 0; i < 250 && DownloadService.mDownloadsMap.containsKey(id); i++) {
            Thread.sleep(20);
        }
        AccountTestKit.await(() -> shadowOf(web).getLastLoadedUrl().contains("\"progress\":100"));
        assertEquals(9, lastDownloadChange().getIntValue("state"));
        int installers = 0;
        // Drains every recorded start and counts those typed as a package archive; exactly one
        // installer must have opened.
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            installers += "application/vnd.android.package-archive".equals(started.getType()) ? 1 : 0;
        }
        assertEquals(1, installers);
    }

    @Test
    public void openingAnAppThatWasNeverDownloadedAsksForANewDownload() throws Exception {
        // Action 4 for an app that was never downloaded ends in the file-not-found toast and a
        // downloadChange for button b1.
        pageAsks("startDownload", APP + ",\"action\":4}");
        assertEquals(page.getString(R.string.tips_union_app_file_not_found), toast());
        assertEquals("b1", lastDownloadChange().getString("btnId"));
    }
}
