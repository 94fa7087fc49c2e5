/*
 * A Robolectric walk through the consent gate, driven by AppDriver for activity starts and
 * StartJobs for reading the intents each activity launched. Before agreement, it starts a policy
 * page, a local video and a browsable link, and records the redirect intents. It then agrees at
 * the redirected start screen and replays the saved redirects to check that each reaches its
 * original target. Later steps depend on intents captured earlier, so the order of the steps
 * matters.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veltetor.deeplink.DeeplinkActivity;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Before the user has agreed, every activity is sent to the start screen with its own intent; one
 * started with extra_from=1 (a policy page) passes. After agreement the start screen opens what was
 * asked for (a link's page, a local video), and nothing is redirected.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    @Test
    public void activitiesWaitForConsentAndKeepTheirIntent() throws Exception {
        // The three runtime permissions are granted on the application shadow before any activity
        // starts, so no step here has to answer a system permission request.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same intent is copied at the end with extra_from set to 0, so that one page is
        // checked through both routes.
        Intent policy = new Intent(AppDriver.app(), WebViewActivity.class)
                .putExtra("extra_url", "http://backend.example/privacy/oem.html").putExtra("extra_from", 1);
        Activity policyPage = AppDriver.start(policy);
        assertFalse(policyPage.isFinishing());
        // A null next-started intent shows that the policy page launched nothing, so the gate did
        // not redirect it.
        assertNull(StartJobs.started(policyPage));

        Uri video = Uri.parse("file:///sdcard/Movies/clip.mp4");
        Activity player = AppDriver.start(new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")
                .setClass(AppDriver.app(), VideoPlayerForBrowserActivity.class));
        assertTrue(player.isFinishing());
        Intent videoRedirect = StartJobs.started(player);
        // The redirect does not name the player class. It carries the action local_video_player,
        // and it is replayed after agreement further down.
        assertEquals("local_video_player", videoRedirect.getAction());

        Uri link = Uri.parse("browser2345://openurl?url=http%3A%2F%2Fnews.example%2Fa.html");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the package manager instead of naming a class, which checks
        // that the browsable filter maps the custom scheme to DeeplinkActivity.
        String handler = AppDriver.app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(DeeplinkActivity.class.getName(), handler);
        Activity deeplink = AppDriver.start(view.setClassName(AppDriver.app(), handler));
        assertTrue(deeplink.isFinishing());
        Intent redirected = StartJobs.started(deeplink);
        assertEquals(StartBrowserActivity.class.getName(), redirected.getComponent().getClassName());
        // The redirect keeps the original link URI as its data, so the start screen can still open
        // the page after agreement.
        assertEquals(link, redirected.getData());

        Activity start = AppDriver.start(redirected);
        AppDriver.agree();
        AppDriver.next(start);
        assertEquals("http://news.example/a.html", StartJobs.currentUrl());

        // Agreement has already happened here, so the replayed redirect goes straight to the
        // player, with no further agree step.
        Activity videoStart = AppDriver.start(videoRedirect);
        Intent toPlayer = StartJobs.started(videoStart);
        assertEquals(VideoPlayerForBrowserActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(video, toPlayer.getData());

        // Once the user has agreed, even the ordinary route (extra_from 0) opens the page in place
        // rather than finishing it.
        Activity later = AppDriver.start(new Intent(policy).putExtra("extra_from", 0));
        assertFalse(later.isFinishing());
    }
}
