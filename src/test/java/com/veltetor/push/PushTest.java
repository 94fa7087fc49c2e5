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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartJobs;
import com.veltetor.push.utils.ImageFileUtil;
import com.veltetor.setting.MessageManagerActivity;

import java.io.File;
import java.io.FileOutputStream;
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
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
        PushManager.initPushSdk(AppDriver.app());
    }

    private static String message(String landUrl, String img, String md5) {
        return "{\"localId\":\"7\",\"priTitle\":\"Big news\",\"secTitle\":\"Read it now\",\"landUrl\":\"" + landUrl
                + "\",\"img\":\"" + img + "\",\"imgMd5\":\"" + md5 + "\"}";
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static View shown(Notification notification) {
        return notification.contentView.apply(AppDriver.app(), new FrameLayout(AppDriver.app()));
    }

    @Test
    public void tappingThePushOpensItsPageAndClearsTheNotification() throws Exception {
        PushHelper helper = (PushHelper) PushManager.getPushHelper();
        helper.onMessageReceived(AppDriver.app(), message("http://web/news/1.html", "", ""));
        Notification notification = notifications().get(0);
        assertEquals("[Big news] [Read it now]", AppDriver.text(shown(notification)));

        Activity tap = AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(IntentHandlerActivity.class, tap.getClass());
        assertTrue(notifications().isEmpty());
        AppDriver.next(tap);
        assertEquals("http://web/news/1.html", StartJobs.currentUrl());
    }

    @Test
    public void noNotificationForAPushWithoutAPageOrAfterPushIsSwitchedOffInSettings() throws Exception {
        PushHelper helper = (PushHelper) PushManager.getPushHelper();
        helper.onMessageReceived(AppDriver.app(), message("", "", ""));
        Activity settings = AppDriver.start(new Intent(AppDriver.app(), MessageManagerActivity.class));
        settings.findViewById(R.id.news_push_bar).performClick();
        helper.onMessageReceived(AppDriver.app(), message("http://web/news/2.html", "", ""));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void onWifiThePictureShowsOnlyWhenItsMd5Matches() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        File sample = File.createTempFile("push", ".png");
        new FileOutputStream(sample).write(png);
        String md5 = ImageFileUtil.getFileMd5(sample);
        MockWebServer server = StartJobs.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith(".png") ? new MockResponse().setBody(new Buffer().write(png))
                        : new MockResponse().setResponseCode(404);
            }
        });
        try {
            assertTrue(picture(md5) instanceof BitmapDrawable);
            assertFalse(picture("0000") instanceof BitmapDrawable);
        } finally {
            StartJobs.stop(server);
        }
    }

    /** Pushes a message whose picture the server serves; returns the picture its notification shows. */
    private static Drawable picture(String md5) throws Exception {
        int before = notifications().size();
        ((PushHelper) PushManager.getPushHelper()).onMessageReceived(AppDriver.app(),
                message("http://web/" + md5, "http://img.example/" + md5 + ".png", md5));
        assertTrue(StartJobs.await(() -> notifications().size() > before));
        for (Notification notification : notifications()) {
            if (shadowOf(notification.contentIntent).getSavedIntent().getDataString().endsWith(md5)) {
                return ((ImageView) shown(notification).findViewById(R.id.hot_push_img)).getDrawable();
            }
        }
        throw new AssertionError("no notification for " + md5);
    }

    @Test
    public void theTapOpensThePageKindItsHostNames() throws Exception {
        String[] hosts = {"web", "activity_h5", "detail", "task_center", "short_video", "small_video", "home"};
        int[] types = {3, 2, 4, 1, 5, 6, 7};
        for (int i = 0; i < hosts.length; i++) {
            Intent browser = tap("push://" + hosts[i] + "/x");
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(hosts[i], types[i], browser.getIntExtra("intent_push_type", 0));
        }
        assertNull(tap("push://elsewhere/x"));
    }

    private static Intent tap(String url) throws Exception {
        Intent intent = new Intent("news_push", Uri.parse(url)).setClass(AppDriver.app(), IntentHandlerActivity.class);
        return StartJobs.started(AppDriver.start(intent));
    }
}
