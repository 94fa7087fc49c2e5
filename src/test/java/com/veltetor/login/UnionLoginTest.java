/*
 * Tests union login against an AccountTestKit.Server. startApp turns unionLogin and quietLogin on
 * in the login config and answers flToken and userInfo. siblingSignedIn writes an account into
 * UnionAccountStore under another package name. Silent login first needs the switch fetched and
 * saved under "star_switch". The picker path opens UnionAccountActivity when a stored account
 * exists, and UCLoginActivity otherwise.
 */
package com.veltetor.login;

import static com.veltetor.login.AccountTestKit.await;
import static com.veltetor.login.AccountTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.dalrevex.login.UnionAccountStore;
import com.dalrevex.ui.UnionClientReciveActivity;
import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.starunion.adswitch.StarSwitchApi;
import com.zendevan.UserCenterSDK;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.activity.UnionAccountActivity;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.fastverify.PhoneNumberAuthManager;
import com.zendevan.library1.util.AesEncrypter;
import com.zendevan.library1.util.DataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Union login: signing in with an account a sibling app left in the shared store, silently at the
 * app's request or from the account picker of the login page; and the one-tap fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionLoginTest {
    /**
     * Sets stat, masterSwitch and autoLoginSwitch to 1. The silent tests serve it at
     * /V30/apiTask/switch.
     */
    private static final String SWITCH_ON = "{\"stat\":1,\"data\":{\"masterSwitch\":{\"status\":1},"
            + "\"autoLoginSwitch\":{\"status\":1}}}";
    private AccountTestKit.Server server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Starts the app past the agreement with union and quiet login on in the server's config. */
    private void startApp() throws Exception {
        // These answers are added to the server the test built. The id 88 and uid "u88" are what
        // the silent test expects on the account.
        server.answer("/api/v2/loginConfig", "{\"code\":200,\"data\":{\"loginType\":[\"PHONE\"],"
                + "\"unionLogin\":1,\"quietLogin\":1}}")
                .answer("/api/v2/flToken", "{\"code\":200,\"data\":{\"flToken\":\"ft\"}}")
                .answer("/api/v2/userInfo", "{\"code\":200,\"data\":{\"id\":88,\"uid\":\"u88\",\"phone\":\"13900000000\"}}");
        AppDriver.launch();
        AppDriver.agree();
        await(() -> !DataUtil.getString(AppDriver.app(), "loginConfig").isEmpty());
    }

    /** What a sibling app leaves in the shared store after its user signed in. */
    private static void siblingSignedIn() {
        // Only getPackageName is overridden, so saveAccount records the account as coming from a
        // different package while other calls reach the app.
        Context sibling = new ContextWrapper(AppDriver.app()) {
            @Override
            public String getPackageName() {
                return "com.tianqi2345";
            }
        };
        // Stores phone "13900000000", user id "88" and cookie "I=sib". The silent test expects
        // "88" sent as userId.
        UnionAccountStore.saveAccount(sibling, "13900000000", "88", "I=sib");
    }

    @Test
    public void silentLoginSignsInWithTheSiblingAppsAccount() throws Exception {
        server = new AccountTestKit.Server().answer("/V30/apiTask/switch", SWITCH_ON)
                .answer("/api/v2/unionLogin", "{\"code\":200,\"data\":\"" + AesEncrypter.encrypt("I=u1") + "\"}");
        startApp();
        siblingSignedIn();
        StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
        // loginIfAllowed runs only after the switch reply is saved; the await holds until
        // "star_switch" is non-empty.
        await(() -> !PreferenceUtils.getString(AppDriver.app(), "star_switch", "").isEmpty());

        UserCenterManager.getInstance().loginIfAllowed(true, new UserCenterLoginCallBack("ld_login_fromDeeplink"));
        await(() -> AccountManager.getInstance().getUserCookie() != null);
        assertEquals("88", server.param("/api/v2/unionLogin", "userId"));
        assertEquals("u1", AccountManager.getInstance().getUserCookie());
        assertEquals("u88", AccountManager.getInstance().getUid());
        assertTrue(toast(), toast().contains(AppDriver.app().getString(R.string.star_union_login_success)));
    }

    @Test
    public void silentLoginWithoutAStoredAccountTellsTheUserToSignIn() throws Exception {
        server = new AccountTestKit.Server().answer("/V30/apiTask/switch", SWITCH_ON);
        startApp();
        StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
        await(() -> !PreferenceUtils.getString(AppDriver.app(), "star_switch", "").isEmpty());

        UserCenterManager.getInstance().loginIfAllowed(true, null);
        // With no stored sibling account, the silent-fail toast is shown at once, without any
        // wait, and nobody is logged in.
        assertEquals(AppDriver.app().getString(R.string.star_union_login_silent_fail), toast());
        assertFalse(AccountManager.getInstance().isLogined());
    }

    @Test
    public void loginPageOffersTheSiblingAccountsAndSignsInWithThePickedOne() throws Exception {
        server = new AccountTestKit.Server()
                .answer("/api/v2/unionLogin", "{\"code\":200,\"data\":\"" + AesEncrypter.encrypt("I=u2") + "\"}");
        startApp();
        siblingSignedIn();
        UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromPopmenu"));
        Activity picker = AccountTestKit.started(UnionAccountActivity.class);
        // The picker masks the stored phone: "13900000000" is shown as "139****0000", keeping the
        // first three and last four digits.
        assertTrue(AppDriver.screen(picker), AppDriver.screen(picker).contains("139****0000"));

        ((ViewGroup) picker.findViewById(com.zendevan.R.id.ll_accounts)).getChildAt(0).performClick();
        await(() -> AccountManager.getInstance().getUserCookie() != null);
        assertEquals("u2", AccountManager.getInstance().getUserCookie());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anAccountTheServerRefusesIsNotOfferedAgain() throws Exception {
        // Code 500 refuses the picked account. After the failure toast, the next toLogin must open
        // UCLoginActivity, not the picker, or started throws.
        server = new AccountTestKit.Server().answer("/api/v2/unionLogin", "{\"code\":500,\"msg\":\"expired\"}");
        startApp();
        siblingSignedIn();
        UserCenterManager.getInstance().toLogin(true, null);
        Activity picker = AccountTestKit.started(UnionAccountActivity.class);
        ((ViewGroup) picker.findViewById(com.zendevan.R.id.ll_accounts)).getChildAt(0).performClick();
        await(() -> toast() != null && toast().contains(picker.getString(com.zendevan.R.string.uc_login_failed)));
        assertFalse(AccountManager.getInstance().isLogined());

        UserCenterManager.getInstance().toLogin(true, null);
        AccountTestKit.started(UCLoginActivity.class);
    }

    @Test
    public void oneTapLoginThatIsUnavailableFallsBackToTheLoginPage() throws Exception {
        server = new AccountTestKit.Server();
        startApp();
        UserCenterSDK.getInstance().init(AppDriver.app(), new UcDefaultConfig().setUserCenterInfo("mid", "key")
                .setAliPhoneAuthSecret("secret").setFastVerifyEnable(true), null);
        // Fast verify is enabled and an auth interface exists. Even so, toLoginActivity must end
        // on UCLoginActivity, which started checks.
        assertTrue(PhoneNumberAuthManager.getInstance().getAuthInterface() != null);
        UserCenterSDK.getInstance().toLoginActivity(AppDriver.app(), true, null);
        AccountTestKit.started(UCLoginActivity.class);
    }

    @Test
    public void siblingAppsCanOpenTheAccountHandOver() throws Exception {
        // Created only so that stopServer has a server to stop after this manifest check.
        server = new AccountTestKit.Server();
        assertTrue(AppDriver.app().getPackageManager().getActivityInfo(
                new android.content.ComponentName(AppDriver.app(), UnionClientReciveActivity.class), 0).exported);
    }
}
