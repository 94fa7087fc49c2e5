/*
 * Feeds pass-through push messages straight to the push helper and checks the notifications they
 * post: their texts, their pictures over Wi-Fi, the pages their taps open, and that none is posted
 * without a page or after push is switched off. A tap is played by starting the content intent
 * saved in a notification, or an IntentHandlerActivity intent with action news_push, and StartJobs
 * reports the intent that activity starts. Each test begins with the start-up agreement made and
 * the push SDK initialised.
 */
package com.veltetor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartJobs;
import com.veltetor.setting.MessageManagerActivity;
import com.veltetor.utils.AppForegroundTracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A pass-through push becomes the app's notification; its tap opens the pushed page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
        PushManager.initPushSdk(AppDriver.app());
    }

    /**
     * Builds the message JSON by plain concatenation with a fixed local id and titles, so the
     * page, picture and md5 arguments must not contain quotes.
     */
    private static void push(String landUrl, String img, String md5) {
        ((PushHelper) PushManager.getPushHelper()).onMessageReceived(AppDriver.app(), "{\"localId\":\"7\",\"priTitle\":"
                + "\"Big news\",\"secTitle\":\"Read it now\",\"landUrl\":\"" + landUrl + "\",\"img\":\"" + img + "\",\"imgMd5\":\"" + md5 + "\"}");
    }

    /**
     * Reads every notification posted so far from the shadow notification manager.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Inflates the notification's remote views into a throwaway frame so their texts and images
     * can be read like normal views.
     */
    private static View shown(Notification notification) {
        return notification.contentView.apply(AppDriver.app(), new FrameLayout(AppDriver.app()));
    }

    @Test
    public void tappingThePushOpensItsPageAndClearsTheNotification() throws Exception {
        // Empty picture and md5 give a plain notification.
        push("http://web/news/1.html", "", "");
        Notification notification = notifications().get(0);
        // The two titles appear as bracketed texts in the order the layout holds them.
        assertEquals("[Big news] [Read it now]", AppDriver.text(shown(notification)));
        // Starting the saved content intent stands in for the user's tap on the notification.
        Activity tap = AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(IntentHandlerActivity.class, tap.getClass());
        assertTrue(notifications().isEmpty());
        // Follows the intent handler to the activity it starts, which loads the pushed page.
        AppDriver.next(tap);
        assertEquals("http://web/news/1.html", StartJobs.currentUrl());
    }

    @Test
    public void noNotificationForAPushWithoutAPageOrAfterPushIsSwitchedOffInSettings() throws Exception {
        // A push with an empty page must post nothing.
        push("", "", "");
        // Clicking the news push bar in the message settings switches push off before the second
        // push.
        AppDriver.start(new Intent(AppDriver.app(), MessageManagerActivity.class)).findViewById(R.id.news_push_bar).performClick();
        push("http://web/news/2.html", "", "");
        // Empty means neither push posted anything.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void onWifiThePictureShowsOnlyWhenItsMd5MatchesAndAPushKeepsItsPageWhileItLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Hex of the served PNG's MD5; BigInteger drops leading zero bytes, and %032x pads back to
        // 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(StartJobs.PNG)));
        MockWebServer server = StartJobs.server();
        // Every request is answered with the same PNG, so only the md5 argument decides whether
        // the picture is accepted.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(StartJobs.PNG));
            }
        });
        try {
            assertTrue(picture(md5) instanceof BitmapDrawable);
            // The picture is served the same way here, but 0000 does not match its digest, so no
            // bitmap is set.
            assertFalse(picture("0000") instanceof BitmapDrawable);
            // A push without a picture comes while the picture of the one before is on its way.
            int before = notifications().size();
            push("http://web/first", "http://img.example/first.png", md5);
            push("http://web/second", "", "");
            // Both pushes must post, the first one after its picture arrives.
            assertTrue(StartJobs.await(() -> notifications().size() == before + 2));
            List<String> pages = new ArrayList<>();
            for (Notification notification : notifications()) {
                pages.add(shadowOf(notification.contentIntent).getSavedIntent().getDataString());
            }
            // Each page must appear exactly once, so the second push did not take over the page of
            // the first while its picture loaded.
            assertEquals(pages.toString(), 1, Collections.frequency(pages, "http://web/first"));
            assertEquals(pages.toString(), 1, Collections.frequency(pages, "http://web/second"));
        } finally {
            // Stopped in finally so a failed assertion still shuts the server down.
            StartJobs.stop(server);
        }
    }

    /** Pushes a message whose picture the server serves; returns the picture its notification shows. */
    private static Object picture(String md5) throws Exception {
        // Counts notifications first, since earlier pushes of the same test stay posted.
        int before = notifications().size();
        // The md5 ends both the page and the picture URL, which lets the loop below find this
        // push's notification.
        push("http://web/" + md5, "http://img.example/" + md5 + ".png", md5);
        assertTrue(StartJobs.await(() -> notifications().size() > before));
        for (Notification notification : notifications()) {
            if (shadowOf(notification.contentIntent).getSavedIntent().getDataString().endsWith(md5)) {
                // The drawable of the notification's picture view is returned as is: a
                // BitmapDrawable only when the picture was accepted.
                return ((ImageView) shown(notification).findViewById(R.id.hot_push_img)).getDrawable();
            }
        }
        throw new AssertionError("no notification for " + md5);
    }

    @Test
    public void theTapOpensThePageKindItsHostNames() throws Exception {
        String[] hosts = {"web", "activity_h5", "detail", "task_center", "short_video", "small_video", "home"};
        for (int i = 0; i < hosts.length; i++) {
            Intent browser = tap("push://" + hosts[i] + "/x");
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            // Each host is paired by index with its expected push type, e.g. detail at index 2
            // expects 4 and home at index 6 expects 7.
            assertEquals(hosts[i], new int[]{3, 2, 4, 1, 5, 6, 7}[i], browser.getIntExtra("intent_push_type", 0));
        }
        // An unknown host starts nothing, so StartJobs.started gives null.
        assertNull(tap("push://elsewhere/x"));
    }

    @Test
    public void anActivityPushOpensTheBrowserFirstWhenAnotherScreenIsOverIt() throws Exception {
        // The started-activity tracker only listens to the app of the JVM's first test; give it this test's app, as a new process would.
        AppForegroundTracker tracker = AppForegroundTracker.getInstance();
        // Forgets activities recorded for other tests' apps; unregistering first keeps the tracker
        // from being registered twice.
        tracker.getStartedActivities().clear();
        AppDriver.app().unregisterActivityLifecycleCallbacks(tracker);
        AppDriver.app().registerActivityLifecycleCallbacks(tracker);
        AppDriver.start(new Intent(AppDriver.app(), BrowserActivity.class));
        // The message settings screen now sits on top of the browser.
        AppDriver.start(new Intent(AppDriver.app(), MessageManagerActivity.class));
        Intent browser = tap("push://activity_h5/x");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Even with another screen on top, the activity push is routed to the browser with type 2.
        assertEquals(2, browser.getIntExtra("intent_push_type", 0));
    }

    /**
     * Plays a tap on a push link: starts IntentHandlerActivity with action news_push and returns
     * the intent it started, or null.
     */
    private static Intent tap(String url) throws Exception {
        return StartJobs.started(AppDriver.start(new Intent("news_push", Uri.parse(url)).setClass(AppDriver.app(), IntentHandlerActivity.class)));
    }
}
