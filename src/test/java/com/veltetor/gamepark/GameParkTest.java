/*
 * Opens the game-park H5 page in BridgeWebViewActivity and calls its jsCallJavaAllInOne bridge as
 * the page would, through AccountTestKit.pageCalls, checking the JSON code each method answers.
 * openGamePark starts an AccountTestKit.Server, launches the app, agrees, opens the page through
 * AppLauncher and finds its WebView; stopServer stops the server after each test. The tests cover
 * user info before and after signing in, querying and launching an installed package, and the
 * error page returning after a later failed load.
 */
package com.veltetor.gamepark;

import static com.veltetor.login.AccountTestKit.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppDriver;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.login.AccountTestKit;
import com.veltetor.view.ErrorPageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game-park web page (BridgeWebViewActivity): its page asks the app for the version, the
 * signed-in user and installed apps, and launches apps, through the jsCallJavaAllInOne handler.
 */
@RunWith(RobolectricTestRunner.class)
public class GameParkTest {
    /**
     * Assigned only in openGamePark, so each test must call it before stopServer runs; otherwise
     * server is null there.
     */
    private AccountTestKit.Server server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private WebView openGamePark() throws Exception {
        server = new AccountTestKit.Server();
        AppDriver.launch();
        AppDriver.agree();
        // The test requires openH5PageWithTitle to return true and the started
        // BridgeWebViewActivity's WebView to have loaded this same URL.
        assertTrue(AppLauncher.openH5PageWithTitle("Games", "http://games.example/park"));
        Activity park = AccountTestKit.started(BridgeWebViewActivity.class);
        WebView web = AccountTestKit.find(park.getWindow().getDecorView(), WebView.class);
        assertEquals("http://games.example/park", shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * Sends method and params through the page's jsCallJavaAllInOne handler and parses the reply
     * as a JSON object. The tests compare its code field with 200, 400 or 407.
     */
    private static JSONObject ask(WebView web, String method, String params) throws Exception {
        return JSON.parseObject(pageCalls(web, "jsCallJavaAllInOne", method, params));
    }

    @Test
    public void gameParkPageGetsTheUserOnlyWhenSignedIn() throws Exception {
        WebView web = openGamePark();
        assertEquals(200, ask(web, "jsCallJavaAppVersionCode", "").getIntValue("code"));
        // Signed out, the version call answers 200, the user info call answers 400, and the public
        // user info carries an empty passId.
        assertEquals(400, ask(web, "jsCallJavaUserInfo", "").getIntValue("code"));
        assertEquals("", ask(web, "jsx_getPublicUserInfo", "").getJSONObject("data").getString("passId"));

        // After saving an account with pass id 11 and the cookie ck, the user call answers 200
        // with that cookie and passId becomes 11.
        AccountManager.getInstance().saveAccount("u1", "11", "neo", "Neo", "13800000000");
        AccountManager.saveUserCookie("ck");
        JSONObject user = ask(web, "jsCallJavaUserInfo", "");
        assertEquals(200, user.getIntValue("code"));
        assertEquals("ck", user.getString("cookie"));
        assertEquals("11", ask(web, "jsx_getPublicUserInfo", "").getJSONObject("data").getString("passId"));
    }

    @Test
    public void gameParkPageFindsAndLaunchesInstalledGames() throws Exception {
        WebView web = openGamePark();
        // Before the package is installed, the query answers 407, and a launch with empty params
        // answers 400.
        assertEquals(407, ask(web, "jsCallJavaQueryAPP", "com.example.game").getIntValue("code"));
        assertEquals(400, ask(web, "handleStartAPPHomeActivity", "").getIntValue("code"));

        // Installed in Robolectric's package manager with versionCode 12, which the query reply
        // returns as versioncode.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 12;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(game);
        JSONObject query = ask(web, "jsCallJavaQueryAPP", "com.example.game");
        assertEquals(200, query.getIntValue("code"));
        assertEquals(12, query.getIntValue("versioncode"));

        // Params are the package name and activity class joined by a comma, and the started intent
        // must target that class.
        assertEquals(200, ask(web, "handleStartAPPHomeActivity", "com.example.game,com.example.game.Main").getIntValue("code"));
        Intent launch = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("com.example.game.Main", launch.getComponent().getClassName());
    }

    @Test
    public void gameParkShowsTheErrorPageAgainWhenALaterLoadFails() throws Exception {
        WebView web = openGamePark();
        String url = "http://games.example/park";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first load fails, then starts and finishes again. After the looper runs, the WebView
        // must be shown, so a finished reload clears the error view.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
        assertTrue(web.isShown());

        // A second failure after that must bring the ErrorPageView back, looked up from the
        // WebView's root view.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        ShadowLooper.idleMainLooper();
        assertTrue(AccountTestKit.find(web.getRootView(), ErrorPageView.class).isShown());
    }
}
