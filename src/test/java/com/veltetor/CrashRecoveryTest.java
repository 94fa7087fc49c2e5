/*
 * Drives BrowserActivity through system-style save and restart cycles and checks the restore
 * button, which appears only when a saved browser_state.parcel is usable. save() opens a page and
 * lets the activity save and destroy itself; restart() then starts it again from a launcher
 * intent. The crash test installs a capturing default handler on the app's CrashHandler and reads
 * the events StatsReporter recorded. Each test first marks the user agreement as accepted, so the
 * browser opens without the start dialog.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.setting.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Open tabs are saved to browser_state.parcel and offered back on the next start; crashes are reported. */
@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    /** Opens a page, then lets the system save the browser's state and destroy it. */
    private static void save(String url) throws Exception {
        // A VIEW intent with the address, as when another app opens a link in the browser.
        ActivityController<BrowserActivity> first = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(AppDriver.app(), BrowserActivity.class)).setup();
        assertEquals(url, StartJobs.currentUrl());
        // The order a system kill follows: pause, save state, stop, destroy; idling the looper
        // lets work queued by these steps, such as writing the state file, finish.
        first.pause().saveInstanceState(new Bundle()).stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the browser from the launcher. */
    private static BrowserActivity restart() throws Exception {
        // The class is set directly, skipping the launcher screen and agreement that
        // AppDriver.launch would go through.
        return (BrowserActivity) AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), BrowserActivity.class));
    }

    /**
     * The file the saved tabs go to, in the app's cache directory.
     */
    private static File savedState() {
        return new File(AppDriver.app().getCacheDir(), "browser_state.parcel");
    }

    @Test
    public void theNextStartOffersTheSavedPagesBack() throws Exception {
        save("http://saved.example/page.html");
        // A non-empty file proves the save step wrote something before the restart reads it.
        assertTrue(savedState().length() > 0);
        BrowserActivity again = restart();
        View restore = again.findViewById(R.id.btn_restore);
        // isShown also requires every parent to be visible, not just the button itself.
        assertTrue(restore.isShown());
        restore.performClick();
        assertEquals("http://saved.example/page.html", StartJobs.currentUrl());
    }

    @Test
    public void nothingIsOfferedWhenSwitchedOffInSettingsOrAfterFourHoursOrFromAnUnreadableFile() throws Exception {
        // Settings is left open so the switch can be turned back on after the first case.
        Activity settings = AppDriver.start(new Intent(AppDriver.app(), SettingsActivity.class));
        ((CompoundButton) settings.findViewById(R.id.recovery_swtich_checkbox)).setChecked(false);
        save("http://off.example/");
        // Null means the restore button was not added to the layout at all, not merely hidden.
        assertNull(restart().findViewById(R.id.btn_restore));
        ((CompoundButton) settings.findViewById(R.id.recovery_swtich_checkbox)).setChecked(true);

        save("http://yesterday.example/");
        // Five hours ago lies past the four-hour limit, so the saved tabs count as too old.
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600 * 1000L;
        PreferenceUtils.putLong(AppDriver.app(), "app_last_pause_time", fiveHoursAgo);
        assertNull(restart().findViewById(R.id.btn_restore));

        save("http://torn.example/");
        FileOutputStream torn = new FileOutputStream(savedState());
        // Eight arbitrary bytes overwrite the saved state, so reading the parcel fails on the next
        // start.
        torn.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        torn.close();
        BrowserActivity again = restart();
        assertNull(again.findViewById(R.id.btn_restore));
        // An unreadable file must still let the home page come up, with its bottom bar shown.
        assertTrue(again.findViewById(R.id.bottom_nav_bar).isShown());
    }

    @Test
    public void aCrashIsReportedWithItsStackThenHandedOn() throws Exception {
        AppDriver.startBrowser();
        // The app installs its CrashHandler as the default handler during the start above.
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Swapped for a recorder so the crash is captured instead of ending the test process.
        handler.defaultHandler = (t, e) -> handedOn.add(e);
        RuntimeException crash = new IllegalStateException("tab state lost");
        handler.uncaughtException(new Thread("worker-7"), crash);
        StatsReporter.Event report = last();
        assertEquals("browser", report.id);
        assertTrue(report.label, report.label.contains("tab state lost"));
        assertTrue(report.label, report.label.contains("ThreadName:worker-7"));
        // The report label carries the app's version name between underscores.
        assertTrue(report.label, report.label.contains("_" + StatsReporter.getVersionName(AppDriver.app()) + "_"));
        assertSame(crash, handedOn.get(0));

        // A watchdog timeout is reported under its own event id and is not handed on, so the
        // recorded count stays at 1.
        handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new TimeoutException());
        assertEquals("dev_FinalizerWatchdogDaemon_timeout", last().id);
        assertEquals(1, handedOn.size());
    }

    private static StatsReporter.Event last() {
        List<StatsReporter.Event> events = StatsReporter.getRecordedEvents();
        return events.get(events.size() - 1);
    }
}
