/*
 * Drives the login page through Robolectric against an AccountTestKit.Server, whose body for each
 * path decides every reply; unanswered paths get 404. Each test first builds the server with its
 * answers. openLoginPage then adds the loginConfig answer, launches the app, agrees, waits until
 * the config is saved, and asks UserCenterManager for the login page. The test fills fields and
 * clicks, then uses await until replies handled on the main looper change state. Finally it checks
 * the requests the server recorded and the state of AccountManager.
 */
package com.veltetor.login;

import static com.veltetor.login.AccountTestKit.await;
import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltetor.AppDriver;
import com.veltetor.account.manager.AccountManager;
import com.zendevan.R;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.activity.UCThirdBindPhoneActivity;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.view.CaptchaDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login page the app opens for a logged-out user (as its menu's login row does), against an
 * account server on this machine: SMS code and password login, the protocol check, captcha,
 * third-party login and phone binding.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    /**
     * Offers PHONE, PASSWORD and QQ login. The QQ test relies on this list when it expects the QQ
     * icon to be shown.
     */
    private static final String CONFIG = "{\"code\":200,\"data\":{\"loginType\":[\"PHONE\",\"PASSWORD\",\"QQ\"]}}";
    /**
     * The SMS test expects id 77 back as the passid "77" and this phone as the account's phone.
     */
    private static final String USER = "{\"code\":200,\"data\":{\"id\":77,\"uid\":\"u77\",\"username\":\"neo\","
            + "\"name\":\"Neo\",\"phone\":\"13800000000\"}}";
    /**
     * Every test must assign this before openLoginPage, which calls server.answer on it;
     * stopServer also uses it.
     */
    private AccountTestKit.Server server;

    /**
     * Clears the http.base.override property and shuts the server down, so the next test starts
     * its own.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Starts the app past the agreement (which sets the user center up), then logs in as the menu does. */
    private UCLoginActivity openLoginPage(boolean fromHome) throws Exception {
        // Added before launch so the startup config request finds a body. The await below waits
        // until DataUtil holds the saved config.
        server.answer("/api/v2/loginConfig", CONFIG);
        Activity start = AppDriver.launch();
        AppDriver.agree();
        // Only the SMS test moves past the start activity with AppDriver.next before asking for
        // the login page.
        if (fromHome) {
            AppDriver.next(start);
        }
        await(() -> !DataUtil.getString(AppDriver.app(), "loginConfig").isEmpty());
        // Uses the same callback tag the menu's login row passes; started then skips unrelated
        // starts.
        UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromPopmenu"));
        return (UCLoginActivity) AccountTestKit.started(UCLoginActivity.class);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * With the box unchecked, a click shows the protocol dialog instead of sending a request, as
     * the protocol test checks.
     */
    private static void agree(Activity page, boolean agreed) {
        ((CheckBox) page.findViewById(R.id.cb_protocol)).setChecked(agreed);
    }

    @Test
    public void smsCodeLoginSignsTheUserIn() throws Exception {
        // The chain of values checked below: sendCode's sessionId "s1" comes back as the phoneCode
        // request's Cookie header. phoneCode's cookie "I=ck1" becomes the userInfo Cookie header,
        // and the account then stores "ck1".
        server = new AccountTestKit.Server()
                .answer("/api/v2/login/sendCode", "{\"code\":200,\"data\":{\"sessionId\":\"s1\"}}")
                .answer("/api/v2/login/phoneCode", "{\"code\":200,\"data\":{\"cookie\":\"I=ck1\",\"loginType\":1}}")
                .answer("/api/v2/userInfo", USER)
                .answer("/api/v2/avatar", "{\"code\":200,\"data\":{\"avatar\":\"http://img.example/a.png\"}}");
        UCLoginActivity page = openLoginPage(true);
        type(page, R.id.et_phone, "13800000000");
        agree(page, true);
        View send = page.findViewById(R.id.tv_send_code);
        send.performClick();
        // The send button turns disabled once the code request is handled, which makes it a wait
        // signal.
        await(() -> !send.isEnabled());
        assertEquals("13800000000", server.param("/api/v2/login/sendCode", "phone"));

        type(page, R.id.et_code, "123456");
        page.findViewById(R.id.btn_login).performClick();
        await(() -> AccountManager.getInstance().getUserCookie() != null);
        assertEquals("s1", server.got("/api/v2/login/phoneCode").getHeader("Cookie"));
        assertEquals("I=ck1", server.got("/api/v2/userInfo").getHeader("Cookie"));
        AccountManager account = AccountManager.getInstance();
        assertEquals("ck1", account.getUserCookie());
        assertEquals("77", account.getPassid());
        assertEquals("13800000000", account.getPhone());
        // The avatar arrives from its own request after login, so it is awaited separately.
        await(() -> "http://img.example/a.png".equals(account.getAvatar()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordLoginSignsInAndRemembersTheAccount() throws Exception {
        // The flToken reply comes first; its "ft1" must reach the password request as a form field
        // or query parameter, which param reads.
        server = new AccountTestKit.Server()
                .answer("/api/v2/flToken", "{\"code\":200,\"data\":{\"unf\":\"n1\",\"flToken\":\"ft1\"}}")
                .answer("/api/v2/login/password", "{\"code\":200,\"data\":{\"cookie\":\"I=ck2\"}}")
                .answer("/api/v2/userInfo", USER);
        UCLoginActivity page = openLoginPage(false);
        page.findViewById(R.id.tv_tab_password).performClick();
        type(page, R.id.et_account, "neo");
        type(page, R.id.et_password, "secret");
        agree(page, true);
        page.findViewById(R.id.btn_login).performClick();
        await(() -> AccountManager.getInstance().getUserCookie() != null);
        assertEquals("ft1", server.param("/api/v2/login/password", "flToken"));
        assertEquals("ck2", AccountManager.getInstance().getUserCookie());
        assertTrue(page.isFinishing());

        // The next login page offers the account that signed in last.
        UserCenterManager.getInstance().toLogin(true, null);
        // A second request for the login page, after a successful password login, must prefill the
        // account field with "neo".
        Activity again = AccountTestKit.started(UCLoginActivity.class);
        assertEquals("neo", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void loginWaitsForTheProtocolAndRunsOnceItIsAgreed() throws Exception {
        server = new AccountTestKit.Server()
                .answer("/api/v2/login/sendCode", "{\"code\":200,\"data\":{\"sessionId\":\"s1\"}}");
        UCLoginActivity page = openLoginPage(false);
        type(page, R.id.et_phone, "13800000000");
        // Unchecked protocol: the click only raises the dialog, and no sendCode request reaches
        // the server until tv_confirm is clicked.
        agree(page, false);
        page.findViewById(R.id.tv_send_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(server.got("/api/v2/login/sendCode"));

        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> !page.findViewById(R.id.tv_send_code).isEnabled());
        assertNotNull(server.got("/api/v2/login/sendCode"));
    }

    @Test
    public void failedRequestsAndBadInputShowTheirToasts() throws Exception {
        // No answers are set, so every request gets a 404. The short phone "12345" is rejected on
        // the device, and its toast is checked without waiting. The send and login attempts with a
        // valid phone fail on the server, so the page stays open with no user.
        server = new AccountTestKit.Server();
        UCLoginActivity page = openLoginPage(false);
        agree(page, true);
        type(page, R.id.et_phone, "12345");
        page.findViewById(R.id.tv_send_code).performClick();
        assertEquals(page.getString(R.string.uc_input_right_phone), toast());

        type(page, R.id.et_phone, "13800000000");
        page.findViewById(R.id.tv_send_code).performClick();
        await(() -> toast().contains("发送失败"));

        type(page, R.id.et_code, "123456");
        page.findViewById(R.id.btn_login).performClick();
        await(() -> toast().contains(page.getString(R.string.uc_login_failed)));
        assertFalse(AccountManager.getInstance().isLogined());
        assertFalse(page.isFinishing());
    }

    @Test
    public void codeRequestThatNeedsACaptchaShowsTheCaptchaDialog() throws Exception {
        server = new AccountTestKit.Server()
                .answer("/api/v2/login/sendCode", "{\"code\":305,\"data\":{\"sessionId\":\"s9\"}}");
        UCLoginActivity page = openLoginPage(false);
        type(page, R.id.et_phone, "13800000000");
        agree(page, true);
        page.findViewById(R.id.tv_send_code).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        await(() -> server.got("/api/v2/captcha") != null);
        assertEquals("s9", server.got("/api/v2/captcha").getHeader("Cookie"));
    }

    @Test
    public void qqLoginWithoutThePlatformShowsTheLoginError() throws Exception {
        server = new AccountTestKit.Server();
        UCLoginActivity page = openLoginPage(false);
        View qq = page.findViewById(R.id.iv_login_qq);
        assertTrue(qq.isShown());
        agree(page, true);
        qq.performClick();
        // One idle of the main looper, with no await, is enough here, so the failure toast is
        // expected without any server reply.
        ShadowLooper.idleMainLooper();
        assertTrue(toast(), toast().contains("登录失败"));
        assertFalse(AccountManager.getInstance().isLogined());
    }

    @Test
    public void bindPhoneOpensTheCodePageWithTheBindTitle() throws Exception {
        server = new AccountTestKit.Server();
        // The login page is passed as the activity for bindPhone. The bind page must show the bind
        // title and keep the password tab hidden.
        UserCenterManager.getInstance().bindPhone(openLoginPage(false));
        Activity bind = AccountTestKit.started(UCThirdBindPhoneActivity.class);
        assertTrue(AppDriver.screen(bind).contains(bind.getString(R.string.uc_title_bind_phone)));
        assertFalse(bind.findViewById(R.id.tv_tab_password).isShown());
    }
}
