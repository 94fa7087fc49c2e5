/*
 * Each test opens the Mine tab and then drives the bridge through send. send calls the endpoint's
 * send method by reflection with the handler name, the data and a new callbackId, then runs the
 * main looper. It then parses the last evaluated JavaScript for the answer and checks that its
 * responseId matches. call wraps a method name and params the way a page does. The tests cover
 * device and app facts, installed apps, new windows and jumps, login, crypto, the title bar and
 * stored values.
 */
package com.veltetor.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.bottomnav.BottomNavBarItemView;
import com.veltetor.gamepark.BridgeWebViewActivity;
import com.veltetor.webframe.Pages;
import com.veltetor.webview_checkmode.BrowserBridgeWebView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The H5 bridge "jsCallJavaAllInOne" as a page calls it: the Mine tab's page sends {method, params}
 * through the bridge's page endpoint and gets the answer back in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    /**
     * Set by openMinePage, which every test calls before it talks to the bridge.
     */
    private BrowserActivity browser;
    private BrowserBridgeWebView web;
    /**
     * JUnit 4 makes a new instance for each test, so callback ids start again from cb1 in every
     * test.
     */
    private int calls;

    /** Starts the app and opens the Mine tab, whose page talks to the app through the bridge. */
    private void openMinePage() throws Exception {
        browser = AppDriver.startBrowser();
        // Clicks whichever bottom item's text equals the menu label in brackets.
        for (BottomNavBarItemView item : Pages.find(browser.getWindow().getDecorView(), BottomNavBarItemView.class)) {
            if (AppDriver.text(item).equals("[" + browser.getString(R.string.bottom_bar_menu) + "]")) {
                item.performClick();
            }
        }
        // Lets one second of looper time pass, so the tab switch and page setup finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Uses the first BrowserBridgeWebView found under the decor view.
        web = Pages.find(browser.getWindow().getDecorView(), BrowserBridgeWebView.class).get(0);
        assertTrue(web.isShown());
    }

    /** The page calls jsCallJavaAllInOne with the given data; returns the answer the page receives. */
    private JSONObject send(String data) throws Exception {
        Object endpoint = shadowOf(web).getJavascriptInterface("jsBridgeNative");
        // getDeclaredMethod looks only at the endpoint's own class, unlike the getMethod lookup in
        // MinePageTest.
        Method send = endpoint.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        // Pre-increment, so the first call of a test sends cb1.
        String id = "cb" + (++calls);
        send.invoke(endpoint, new JSONObject().put("handlerName", "jsCallJavaAllInOne").put("data", data)
                .put("callbackId", id).toString());
        ShadowLooper.idleMainLooper();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The answer arrives as a JavaScript call with one JSON argument, and the text between the
        // first '(' and the last ')' is parsed; for example, f({"a":1}) gives {"a":1}.
        JSONObject message = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // The echoed id proves that the evaluated script answers this call and not an earlier one.
        assertEquals(id, message.getString("responseId"));
        // responseData is JSON text inside the message, so it is parsed a second time.
        return new JSONObject(message.getString("responseData"));
    }

    private JSONObject call(String method, JSONObject params) throws Exception {
        // As in pressTool, params is passed as JSON text, not as a nested object.
        return send(new JSONObject().put("method", method).put("params", params.toString()).toString());
    }

    private static Intent nextStarted() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void thePageAsksForTheDeviceAndAppFactsAndDataThatIsNotJsonGetsNotFound() throws Exception {
        openMinePage();
        JSONObject answer = call("jsx_getCommonParam", new JSONObject());
        assertEquals(200, answer.getInt("code"));
        assertEquals("android", answer.getJSONObject("data").getString("commonPlatform"));
        assertEquals("35", answer.getJSONObject("data").getString("commonOSVersion"));

        answer = call("jsx_getAppInfo", new JSONObject());
        assertEquals(browser.getPackageName(), answer.getJSONObject("data").getString("packageName"));
        assertEquals(1, call("jsx_isBrowserClient", new JSONObject()).getJSONObject("data").getInt("isBrowserClient"));
        // Data that is not JSON is answered with code 404.
        assertEquals(404, send("not json").getInt("code"));
    }

    @Test
    public void queryAppAnswersTheInstalledVersionOrMinusOne() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.reader";
        other.versionName = "3.1";
        // The installed version code 31 is expected back as the string "31".
        other.setLongVersionCode(31);
        shadowOf(AppDriver.app().getPackageManager()).installPackage(other);
        openMinePage();

        JSONObject data = call("jsx_queryApp", new JSONObject().put("packageName", "com.example.reader")).getJSONObject("data");
        assertEquals("com.example.reader", data.getString("packageName"));
        assertEquals("31", data.getString("appVersionCode"));
        assertEquals("3.1", data.getString("appVersionName"));
        data = call("jsx_queryApp", new JSONObject().put("packageName", "com.example.missing")).getJSONObject("data");
        // A package that is not installed is answered with appVersionCode "-1".
        assertEquals("-1", data.getString("appVersionCode"));
    }

    @Test
    public void windowCallsOpenAPageInANewWindowOrJumpToTheBrowser() throws Exception {
        openMinePage();
        JSONObject answer = call("jsx_openUrlInNewWindow", new JSONObject().put("uri", "http://h5.example/act").put("hasTitleBar", 0));
        assertEquals(200, answer.getInt("code"));
        Intent intent = nextStarted();
        assertEquals(BridgeWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h5.example/act", intent.getStringExtra("open_h5_url"));
        // The default of 1 means the 0 can only come from the hasTitleBar extra.
        assertEquals(0, intent.getIntExtra("key_has_titlebar", 1));
        // Without params, the call is answered with code -100 and no activity is asserted.
        assertEquals(-100, send("{\"method\":\"jsx_openUrlInNewWindow\"}").getInt("code"));

        call("jsx_jumpPage", new JSONObject().put("jumpType", "6").put("jumpNativeTag", "browser_normalWeb")
                .put("jumpUrl", "http://news.example/"));
        intent = nextStarted();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_js_common_jump", intent.getAction());
        assertEquals("http://news.example/", intent.getStringExtra("jumpUrl"));
    }

    @Test
    public void accountCallsGiveNoUserDataWhileLoggedOutAndReLoginOpensTheLoginPage() throws Exception {
        openMinePage();
        JSONObject answer = call("jsx_getCommonUserInfo", new JSONObject().put("checkPhoneLogin", 0));
        assertEquals(200, answer.getInt("code"));
        // While logged out, the call succeeds with code 200 but has no data key.
        assertFalse(answer.has("data"));
        // The test expects loginState 2 while logged out.
        assertEquals(2, call("jsx_getLoginState", new JSONObject()).getJSONObject("data").getInt("loginState"));

        assertEquals(200, call("jsCallJavaReLogin", new JSONObject().put("pageFrom", "mine")).getInt("code"));
        ShadowLooper.idleMainLooper();
        Intent login = nextStarted();
        // The message shows the intent, or null; any component whose class name contains Login
        // passes.
        assertTrue(String.valueOf(login), login != null && login.getComponent().getClassName().contains("Login"));
    }

    @Test
    public void cryptoCallsAnswerEmptyTextWithoutTheNativeCryptoLibrary() throws Exception {
        openMinePage();
        JSONObject answer = call("jsx_encryptString", new JSONObject().put("plainText", "secret"));
        assertEquals(200, answer.getInt("code"));
        // Both crypto calls answer 200 with an empty string.
        assertEquals("", answer.getJSONObject("data").getString("encryptText"));
        answer = call("jsx_decryptString", new JSONObject().put("encryptText", "AAAA"));
        assertEquals("", answer.getJSONObject("data").getString("plainText"));
    }

    @Test
    public void theTitleBarCallShowsOrHidesThePageTitle() throws Exception {
        openMinePage();
        // backStyle is sent too, but only the title's visibility and text are asserted.
        call("jsx_controlTitleBar", new JSONObject().put("hasTitleBar", 1).put("title", "My tools").put("backStyle", 1));
        TextView title = browser.findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        assertEquals("My tools", title.getText().toString());

        call("jsx_controlTitleBar", new JSONObject().put("hasTitleBar", 0));
        assertFalse(title.isShown());
    }

    @Test
    public void storageCallsKeepAValueForThePage() throws Exception {
        openMinePage();
        assertEquals(200, call("jsx_saveData", new JSONObject().put("key", "h5_last_tab").put("value", "tools")).getInt("code"));
        // The value is read straight from PreferenceUtils under the page's key, and then once more
        // through jsx_getData.
        assertEquals("tools", PreferenceUtils.getString(AppDriver.app(), "h5_last_tab", null));
        JSONObject data = call("jsx_getData", new JSONObject().put("key", "h5_last_tab")).getJSONObject("data");
        assertEquals("tools", data.getString("value"));
    }
}
