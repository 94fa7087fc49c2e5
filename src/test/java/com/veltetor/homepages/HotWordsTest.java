/*
 * Serves a hot words answer with one search word and one notification word, then checks both uses.
 * The search word becomes the home URL bar's hint, and clicking urlbar_left opens a tab whose URL
 * contains it. Enabling the notifier posts one notification whose remote view shows the
 * notification word. Passing that notification's saved intent to BrowserActivity.onNewIntent
 * searches the word, and disabling the notifier removes the notification.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.webframe.tab.TabController;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Hot words from the server: the search box hint and its search, and the ongoing search notification. */
@RunWith(RobolectricTestRunner.class)
public class HotWordsTest {
    /**
     * Version 3 with two lists, each on status 1 with a single entry of jump type 2005. The search
     * list feeds the hint, and notificationBar feeds the notification.
     */
    private static final String WORDS = "{\"stat\":1,\"data\":{\"version\":\"3\","
            + "\"search\":{\"status\":1,\"content\":[{\"title\":\"Solar eclipse\",\"jump\":{\"type\":2005,\"title\":\"Solar eclipse\"}}]},"
            + "\"notificationBar\":{\"status\":1,\"content\":[{\"title\":\"Moon landing\",\"jump\":{\"type\":2005,\"title\":\"Moon landing\"}}]}}}";

    @Test
    public void theHintAndTheNotificationShowServerWordsAndATapSearchesIt() throws Exception {
        HomeServer server = new HomeServer().answer("/V30/hotWords/index", WORDS);
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final TextView hint = browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_urltext);
            // await polls, running the looper, until the fetched word is set as the hint.
            assertTrue(HomeServer.await(() -> "Solar eclipse".contentEquals(hint.getHint())));
            TabController tabs = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_webview_controller", TabController.class);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_left).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(tabs.getCurrentUrl(), tabs.getCurrentUrl().contains("Solar"));

            HotWordsNotifier.setNotificationEnabled(browser, true);
            ShadowLooper.idleMainLooper();
            NotificationManager manager = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            assertEquals(1, shown.size());
            // The notification's RemoteViews are inflated into a new FrameLayout so the word text
            // view can be read.
            TextView word = shown.get(0).contentView.apply(browser, new FrameLayout(browser))
                    .findViewById(R.id.notification_urlbar_urltext);
            assertEquals("Moon landing", word.getText().toString());

            // The PendingIntent's saved intent is what a tap on the notification delivers.
            // onNewIntent is not public, so it is called by reflection.
            Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            Method onNewIntent = BrowserActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
            onNewIntent.setAccessible(true);
            onNewIntent.invoke(browser, tapped);
            ShadowLooper.idleMainLooper();
            assertTrue(tabs.getCurrentUrl(), tabs.getCurrentUrl().contains("Moon"));
            // getTopHotWord(1) must return null once the single notification word has been
            // searched.
            assertEquals(null, HotWordsRepository.getTopHotWord(1));

            // Disabling removes the notification at once, with no looper run before the check.
            HotWordsNotifier.setNotificationEnabled(browser, false);
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
        } finally {
            server.stop();
        }
    }
}
