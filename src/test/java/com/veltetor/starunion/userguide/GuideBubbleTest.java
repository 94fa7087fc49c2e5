/*
 * Follows a reward-task deep link through DeeplinkActivity into BrowserActivity and checks the
 * popup bubble that appears. It then checks RedPacketAnimator.shouldShowRedPacket against the
 * switch fetched from a stub server, the last show time, sign-in state and the received flag kept
 * in preferences. Each test builds its own server, which the @After hook stops. signIn saves an
 * account and a cookie, and the red-packet rule treats that as signed in.
 */
package com.veltetor.starunion.userguide;

import static com.veltetor.login.AccountTestKit.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.RedPacketAnimator;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.deeplink.DeeplinkActivity;
import com.veltetor.login.AccountTestKit;
import com.veltetor.starunion.adswitch.StarSwitchApi;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Guides and bubbles: the bubble a reward task's deep link puts on the home page, and the rules
 * of the home page's red packet.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideBubbleTest {
    private AccountTestKit.Server server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static void signIn() {
        AccountManager.getInstance().saveAccount("u1", "11", "neo", "Neo", "13800000000");
        AccountManager.saveUserCookie("ck");
    }

    /**
     * Launches and agrees first, then opens the link through DeeplinkActivity and waits for
     * BrowserActivity to start. It then lets one second of main-looper time pass so the bubble can
     * appear.
     */
    private static void followLink(String link) throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(AppDriver.app(), DeeplinkActivity.class));
        AccountTestKit.started(BrowserActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void searchTaskLinkShowsTheSearchBubbleOnceADay() throws Exception {
        server = new AccountTestKit.Server();
        signIn();
        followLink("browser2345://app/homepage?page=home&task_id=11&deeplink_from=xingqiu2345");
        // The most recently shown PopupWindow in the app is taken as the bubble.
        PopupWindow bubble = org.robolectric.Shadows.shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(bubble != null && bubble.isShowing());
        String text = AppDriver.text(bubble.getContentView());
        assertTrue(text, text.contains(AppDriver.app().getString(R.string.bubble_search)));
        // Once the bubble has been shown for task 11, shouldShowBubble(11) is false, while another
        // task id, 27, is still allowed.
        assertFalse(DeeplinkBubbleManager.shouldShowBubble(11));
        assertTrue(DeeplinkBubbleManager.shouldShowBubble(27));

        // Six seconds later the bubble has closed by itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(bubble.isShowing());
    }

    @Test
    public void redPacketShowsOnlyToLoggedOutUsersWhileTheSwitchIsOnAndNotTooOften() throws Exception {
        server = new AccountTestKit.Server().answer("/V30/apiTask/switch", "{\"stat\":1,\"data\":{\"masterSwitch\":{\"status\":1},"
                + "\"homeWelfareFloat\":{\"status\":1,\"delayDay\":2}}}");
        // Before any switch is stored, the red packet is off.
        assertFalse(RedPacketAnimator.shouldShowRedPacket());
        StarSwitchApi.fetchSwitch(new StarSwitchApi.StarSwitchCallback());
        await(() -> !PreferenceUtils.getString(AppDriver.app(), "star_switch", "").isEmpty());
        assertTrue(RedPacketAnimator.shouldShowRedPacket());

        // One day is 24 × 3600 × 1000 = 86,400,000 ms. The long last factor makes the final
        // multiplication long arithmetic.
        long day = 24 * 3600 * 1000L;
        PreferenceUtils.putLong(AppDriver.app(), "home_red_package_last_show_time", System.currentTimeMillis() - day);
        // With delayDay 2, a packet last shown one day ago stays hidden, while one shown three
        // days ago may show again.
        assertFalse(RedPacketAnimator.shouldShowRedPacket());
        PreferenceUtils.putLong(AppDriver.app(), "home_red_package_last_show_time", System.currentTimeMillis() - 3 * day);
        assertTrue(RedPacketAnimator.shouldShowRedPacket());

        signIn();
        // A signed-in user is not offered the packet. After logout, the receive_red_packets flag
        // alone keeps it off.
        assertFalse(RedPacketAnimator.shouldShowRedPacket());
        AccountManager.getInstance().logout();
        PreferenceUtils.putBoolean(AppDriver.app(), "receive_red_packets", true);
        assertFalse(RedPacketAnimator.shouldShowRedPacket());
    }
}
