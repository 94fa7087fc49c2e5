/*
 * Account tests run against an AccountTestKit.Server fake, which records requests and serves
 * canned JSON per path. Every test must assign server, because stopServer calls stop on it after
 * each test. signIn writes an account and cookie directly, and the "time" preference is moved back
 * to age the cookie. The tests then check the stored cookie, the requests sent, toasts, bus events
 * and the shared union-account store. A sibling context with another package name reads that store
 * to confirm that a login is shared and a logout clears it.
 */
package com.veltetor.account;

import static com.veltetor.login.AccountTestKit.await;
import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrevex.login.UnionAccountStore;
import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.manager.AutoLoginManager;
import com.veltetor.account.ui.UserCenterActivity;
import com.veltetor.account.webviewbridge.UserCenterBridge;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.login.AccountTestKit;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.adswitch.StarSwitchApi;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.eventmodel.ValueEvent;
import com.squareup.otto.Subscribe;
import com.zendevan.library1.model.User;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The signed-in account: what a login stores and hands on, the weekly cookie refresh, the user
 * center page and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One day in milliseconds. The refresh tests move the cookie time back 8 days, where a refresh
     * is expected, or 2 days, where none is.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AccountTestKit.Server server;
    /**
     * Filled by onValue only while the test is registered on the bus, which is between the
     * register and unregister calls in the login test.
     */
    private final List<Integer> events = new ArrayList<>();

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Skips the login flow and stores the account fields and cookie directly. The user id 11 is
     * passed as the string "11".
     */
    private static void signIn(String cookie) {
        AccountManager.getInstance().saveAccount("u1", "11", "neo", "Neo", "13800000000");
        AccountManager.saveUserCookie(cookie);
    }

    @Subscribe
    public void onValue(ValueEvent event) {
        events.add(event.value);
    }

    @Test
    public void aWeekOldLoginCookieIsRenewedWhenTheBrowserStarts() throws Exception {
        // The fake answers the authorize call with code 200 and the new cookie under data.I, which
        // is the value awaited below.
        server = new AccountTestKit.Server().answer("/api/v2/authorize", "{\"code\":200,\"data\":{\"I\":\"fresh\"}}");
        signIn("old");
        PreferenceUtils.putLong(AppDriver.app(), "time", System.currentTimeMillis() - 8 * DAY);
        AppDriver.startBrowser();
        // This advances scheduled main-looper time by two seconds, so delayed start-up work gets
        // its chance to run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> "fresh".equals(AccountManager.getInstance().getUserCookie()));
        // The old cookie was sent as the request parameter I.
        assertEquals("old", server.param("/api/v2/authorize", "I"));
        // After the renewal, the cookie time is within the last day.
        assertTrue(AccountManager.getInstance().getCookieTime() > System.currentTimeMillis() - DAY);
    }

    @Test
    public void aTwoDayOldLoginCookieIsLeftAloneWhenTheBrowserStarts() throws Exception {
        server = new AccountTestKit.Server();
        signIn("ck");
        PreferenceUtils.putLong(AppDriver.app(), "time", System.currentTimeMillis() - 2 * DAY);
        AppDriver.startBrowser();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Settling first gives any late authorize request time to arrive before its absence is
        // asserted.
        AccountTestKit.settle();
        assertNull(server.got("/api/v2/authorize"));
    }

    @Test
    public void cookieRefreshKeepsAFreshCookieAndShowsTheServersRefusalOnlyWhenAsked() throws Exception {
        server = new AccountTestKit.Server().answer("/api/v2/authorize", "{\"code\":401,\"msg\":\"please sign in\"}");
        signIn("ck");
        // A cookie saved just now counts as fresh, so this check sends no request; the short sleep
        // leaves room for background work.
        new AutoLoginManager().checkAndLogin();
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        assertNull(server.got("/api/v2/authorize"));

        // After the cookie time is moved back 8 days, the same check does call authorize.
        PreferenceUtils.putLong(AppDriver.app(), "time", System.currentTimeMillis() - 8 * DAY);
        new AutoLoginManager().checkAndLogin();
        await(() -> server.got("/api/v2/authorize") != null);
        ShadowLooper.idleMainLooper();
        // The background check swallows the 401: there is no toast, and the stored cookie stays
        // "ck".
        assertNull(toast());
        assertEquals("ck", AccountManager.getInstance().getUserCookie());

        // An explicit login shows the server's msg text as a toast, but still keeps the stored
        // cookie.
        new AutoLoginManager().login();
        await(() -> "please sign in".equals(toast()));
        assertEquals("ck", AccountManager.getInstance().getUserCookie());
    }

    @Test
    public void loginStoresTheAccountAndHandsItOn() throws Exception {
        server = new AccountTestKit.Server()
                .answer("/V30/apiTask/switch", "{\"stat\":1,\"data\":{\"masterSwitch\":{\"status\":1}}}")
                .answer("/api/v2/loginConfig", "{\"code\":200,\"data\":{\"unionLogin\":1}}")
                .answer("/api/v2/avatar", "{\"code\":200,\"data\":{\"avatar\":\"http://img.example/a.png\"}}");
        AppDriver.launch();
        AppDriver.agree();
        // The test waits until both the star_switch preference and the stored loginConfig are
        // non-empty, so the login below sees both answers.
        StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
        await(() -> !PreferenceUtils.getString(AppDriver.app(), "star_switch", "").isEmpty()
                && !DataUtil.getString(AppDriver.app(), "loginConfig").isEmpty());
        BusProvider.getInstance().register(this);
        User user = new User();
        user.setId(11);
        user.setUid("u1");
        user.setUsername("neo");
        user.setPhone("13800000000");

        // The login cookie "I=abc" is stored without its I= prefix, as "abc". The passid comes
        // from the user id 11 as the string "11".
        UserCenterManager.getInstance().onLoginSuccess(user, "I=abc");
        assertEquals("abc", AccountManager.getInstance().getUserCookie());
        assertEquals("11", AccountManager.getInstance().getPassid());
        assertTrue(events.contains(1));
        await(() -> "http://img.example/a.png".equals(AccountManager.getInstance().getAvatar()));
        // The avatar request carries the full "I=abc" form as its Cookie header.
        assertEquals("I=abc", server.got("/api/v2/avatar").getHeader("Cookie"));
        // Sibling apps now find this account in the shared store.
        assertEquals("11", UnionAccountStore.getAccountList(sibling(), false).get(0).getUserId());
        BusProvider.getInstance().unregister(this);
    }

    /** A sibling app, which reads the shared union-account store. */
    private static android.content.Context sibling() {
        // Only the package name is overridden, so the shared store is read as another app would
        // read it.
        return new android.content.ContextWrapper(AppDriver.app()) {
            @Override
            public String getPackageName() {
                return "com.tianqi2345";
            }
        };
    }

    @Test
    public void userCenterPageShowsTheAccountAndLogsOut() throws Exception {
        server = new AccountTestKit.Server();
        AppDriver.launch();
        AppDriver.agree();
        signIn("ck");
        // The shared store is seeded so the logout can be checked by the removal of this entry.
        UnionAccountStore.saveAccount(AppDriver.app(), "13800000000", "11", "I=ck");
        IntentLauncher.openUserCenter();
        Activity page = AccountTestKit.started(UserCenterActivity.class);
        String screen = AppDriver.screen(page);
        assertTrue(screen, screen.contains("Neo"));

        page.findViewById(R.id.menu_text_layout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.text(confirm.getWindow().getDecorView()).contains(page.getString(R.string.user_center_logout_confirm)));
        // Confirming the logout clears the login, empties the shared store and ends the page with
        // RESULT_OK.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountManager.getInstance().isLogined());
        assertTrue(UnionAccountStore.getAccountList(sibling(), false).isEmpty());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void userCenterH5GetsTheCookieEncryptedAndSigned() throws Exception {
        server = new AccountTestKit.Server();
        signIn("ck");
        // getSource returns JSON with a source field holding the encrypted "I=" cookie and a sign
        // field. Only the length of the sign field is checked.
        JSONObject source = JSON.parseObject(new UserCenterBridge(null).getSource());
        assertEquals("I=ck", AesEncrypter.decrypt(source.getString("source")));
        assertEquals(32, source.getString("sign").length());
    }
}
