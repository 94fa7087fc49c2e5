/*
 * Robolectric tests of DeeplinkActivity's routing. Each link is started at DeeplinkActivity after
 * agreement. The open helper checks that the activity finishes and forwards an action_deeplink
 * intent to BrowserActivity, and returns that intent so the test can read its extras. type reads
 * just the intent_deepLink_type extra, which selects the page BrowserActivity opens.
 */
package com.veltetor.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.StartJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** browser2345:// links pick the page BrowserActivity opens (intent_deepLink_type 0-7). */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkRouterTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    private static Intent open(String link) throws Exception {
        Activity activity = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(AppDriver.app(), DeeplinkActivity.class));
        // The deeplink activity only forwards, and finishes as soon as it has started
        // BrowserActivity.
        assertTrue(activity.isFinishing());
        Intent intent = StartJobs.started(activity);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_deeplink", intent.getAction());
        return intent;
    }

    private static int type(String link) throws Exception {
        // A default of -1 tells a missing extra apart from the valid type 0.
        return open(link).getIntExtra("intent_deepLink_type", -1);
    }

    @Test
    public void eachPathOpensItsPage() throws Exception {
        // Task-center links give type 5 with task_id as an int extra. deeplink_from=xingqiu2345
        // sets the from-xingqiu flag.
        Intent task = open("browser2345://app/taskcenter?task_id=11&deeplink_from=xingqiu2345");
        assertEquals(5, task.getIntExtra("intent_deepLink_type", -1));
        assertEquals(11, task.getIntExtra("intent_task_id", 0));
        assertTrue(task.getBooleanExtra("intent_deepLink_from_xingqiu", false));
        // The homepage page parameter picks the type: newslist gives 2, video with video_type 1 or
        // 2 gives 3 or 4, and any other value gives 1.
        assertEquals(2, type("browser2345://app/homepage?page=newslist"));
        assertEquals(3, type("browser2345://app/homepage?page=video&video_type=1"));
        assertEquals(4, type("browser2345://app/homepage?page=video&video_type=2"));
        assertEquals(1, type("browser2345://app/homepage?page=other"));
        Intent live = open("browser2345://app/livepage?url=http%3A%2F%2Flive.example%2F1");
        assertEquals(7, live.getIntExtra("intent_deepLink_type", -1));
        assertEquals("http://live.example/1", live.getStringExtra("intent_deepLink_url"));
        // An openurl link without a url and an unknown app path both fall back to type 0.
        assertEquals(0, type("browser2345://openurl"));
        assertEquals(0, type("browser2345://app/unknown"));
    }
}
