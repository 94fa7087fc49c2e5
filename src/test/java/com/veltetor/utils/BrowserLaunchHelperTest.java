package com.veltetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartJobs;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.setting.DefaultBrowserSettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default-browser prompt: where its button leads, and the launches it counts per month. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLaunchHelperTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    /** Makes the activity the preferred handler of web links. */
    private static void preferred(ComponentName browser) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        AppDriver.app().getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_SCHEME,
                new ComponentName[]{browser}, browser);
    }

    private static Intent pressChange() throws Exception {
        Activity page = AppDriver.start(new Intent(AppDriver.app(), DefaultBrowserSettingsActivity.class));
        page.findViewById(R.id.default_browser_button).performClick();
        return StartJobs.started(page);
    }

    @Test
    public void withNoDefaultTheButtonAsksTheSystemToPickOne() throws Exception {
        Activity page = AppDriver.start(new Intent(AppDriver.app(), DefaultBrowserSettingsActivity.class));
        assertEquals(page.getString(R.string.default_browser_not_set),
                ((TextView) page.findViewById(R.id.default_browser_status)).getText().toString());
        page.findViewById(R.id.default_browser_button).performClick();
        Intent pick = StartJobs.started(page);
        assertEquals(Intent.ACTION_VIEW, pick.getAction());
        assertEquals("http://m.portal.example/?DEFAULT_BROWSER_URL", pick.getDataString());
        assertEquals("com.android.internal.app.ResolverActivity", pick.getComponent().getClassName());
    }

    @Test
    public void anotherDefaultBrowserOrThisOneLeadsToThatAppsSettings() throws Exception {
        preferred(new ComponentName("org.other.browser", "org.other.browser.Main"));
        assertEquals("package:org.other.browser", pressChange().getDataString());

        AppDriver.app().getPackageManager().clearPackagePreferredActivities("org.other.browser");
        preferred(new ComponentName(AppDriver.app(), BrowserActivity.class));
        Intent own = pressChange();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, own.getAction());
        assertEquals("package:" + AppDriver.app().getPackageName(), own.getDataString());
    }

    @Test
    public void theThirdLauncherStartOfTheMonthMarksThePromptWhichThisBuildNeverShows() throws Exception {
        final List<Integer> prompts = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                prompts.add(msg.what);
            }
        };
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        PreferenceUtils.putLong(AppDriver.app(), "previous_launch_date", lastMonth.getTimeInMillis());
        PreferenceUtils.putInt(AppDriver.app(), "launch_counter_per_month", 2);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 1; i <= 3; i++) {
            BrowserLaunchHelper.scheduleLaunchPrompt(launcher, handler);
            final int launches = i;
            assertTrue(StartJobs.await(() -> PreferenceUtils.getInt(AppDriver.app(), "launch_counter_per_month", 0) == launches));
            assertFalse(BrowserLaunchHelper.isTooltipShown() && i < 3);
        }
        assertTrue(StartJobs.await(BrowserLaunchHelper::isTooltipShown));
        BrowserLaunchHelper.scheduleLaunchPrompt(new Intent(Intent.ACTION_VIEW), handler);
        Thread.sleep(200);
        assertEquals(3, PreferenceUtils.getInt(AppDriver.app(), "launch_counter_per_month", 0));
        assertTrue(prompts.isEmpty());
    }
}
