/*
 * Checks two parts of the default-browser flow. The settings page's button starts the system
 * chooser. scheduleLaunchPrompt counts launcher starts per month in preferences and marks the
 * tooltip as shown. The test passes its own main-looper Handler and records whether any message
 * reaches it.
 */
package com.veltetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.StartJobs;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.setting.DefaultBrowserSettingsActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default-browser prompt: the settings button asks the system; launches are counted per month. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLaunchHelperTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    @Test
    public void withNoDefaultTheButtonAsksTheSystemToPickOne() throws Exception {
        Activity page = AppDriver.start(new Intent(AppDriver.app(), DefaultBrowserSettingsActivity.class));
        page.findViewById(R.id.default_browser_button).performClick();
        // With no default browser set, the click starts ResolverActivity with the portal URL
        // marked DEFAULT_BROWSER_URL.
        Intent pick = StartJobs.started(page);
        assertEquals("http://m.portal.example/?DEFAULT_BROWSER_URL", pick.getDataString());
        assertEquals("com.android.internal.app.ResolverActivity", pick.getComponent().getClassName());
    }

    @Test
    public void theThirdLauncherStartOfTheMonthMarksThePromptWhichThisBuildNeverShows() throws Exception {
        final boolean[] prompted = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                prompted[0] = true;
            }
        };
        // The stored launch date is a month back with a count of 2, so the first launch below
        // falls in a new month and resets the count. The counts seen are 1, 2 and 3, not 3, 4 and
        // 5.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        PreferenceUtils.putLong(AppDriver.app(), "previous_launch_date", lastMonth.getTimeInMillis());
        PreferenceUtils.putInt(AppDriver.app(), "launch_counter_per_month", 2);
        for (int i = 1; i <= 3; i++) {
            BrowserLaunchHelper.scheduleLaunchPrompt(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), handler);
            final int launches = i;
            assertTrue(StartJobs.await(() -> PreferenceUtils.getInt(AppDriver.app(), "launch_counter_per_month", 0) == launches));
            // The tooltip flag must not be set before the third launch.
            assertFalse(BrowserLaunchHelper.isTooltipShown() && i < 3);
        }
        assertTrue(StartJobs.await(BrowserLaunchHelper::isTooltipShown));
        // A VIEW intent is not a launcher start, so the count stays at 3. Through all of this the
        // handler never received a message.
        BrowserLaunchHelper.scheduleLaunchPrompt(new Intent(Intent.ACTION_VIEW), handler);
        Thread.sleep(200);
        assertEquals(3, PreferenceUtils.getInt(AppDriver.app(), "launch_counter_per_month", 0));
        assertFalse(prompted[0]);
    }
}
