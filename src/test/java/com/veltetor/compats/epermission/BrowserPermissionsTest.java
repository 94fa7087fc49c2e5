/*
 * Runtime permission tests that answer the system requests through StartJobs.answerPermissions,
 * which dispatches the result to the activity as a user's answer would be. The first test starts
 * the launcher entry twice, once refusing and once granting, and checks the shared
 * PermissionState.granted flag each time. The second test refuses storage in the photo viewer and
 * follows the app's dialogs, by their button ids, to the app-details settings screen.
 */
package com.veltetor.compats.epermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.PhotoViewPagerActivity;
import com.veltetor.R;
import com.veltetor.StartBrowserActivity;
import com.veltetor.StartJobs;
import com.veltetor.epermission.PermissionState;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Runtime permissions: the start goes on refused or granted; a lasting refusal leads to the app settings. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPermissionsTest {
    @Test
    public void theStartSeesARefusalOrAGrantAndGoesOnToTheBrowser() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), StartBrowserActivity.class);
        // PermissionState.granted is static and would keep a value from another test, so it is
        // reset first.
        PermissionState.granted = false; // as in a new process
        Activity refused = AppDriver.start(main);
        // The start asks twice in this order, storage first and then phone state. Each call
        // answers the latest request.
        StartJobs.answerPermissions(refused, false); // storage
        StartJobs.answerPermissions(refused, false); // phone state
        assertFalse(PermissionState.granted);
        AppDriver.agree();
        // Refusing both permissions does not stop the start: after agreement, next opens
        // BrowserActivity.
        assertEquals(BrowserActivity.class, AppDriver.next(refused).getClass());

        Activity allowed = AppDriver.start(new Intent(main).setClass(AppDriver.app(), StartBrowserActivity.class));
        // Granting both requests also writes the permissions to the application shadow, which
        // makes the shared flag true.
        StartJobs.answerPermissions(allowed, true);
        StartJobs.answerPermissions(allowed, true);
        assertTrue(PermissionState.granted);
    }

    @Test
    public void refusedStorageForASavedPictureLeadsToTheAppSettings() throws Exception {
        StartJobs.agreed();
        // Storage is refused on the application shadow before the viewer opens, so the download
        // must ask for it.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // isShowDownload and a single image URL are enough for the viewer to offer the download
        // button.
        FragmentActivity viewer = (FragmentActivity) AppDriver.start(new Intent(AppDriver.app(), PhotoViewPagerActivity.class).putExtra("isShowDownload", true)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("http://img.example/1.jpg"))));
        viewer.findViewById(R.id.downlaodbtn).performClick();
        ShadowLooper.idleMainLooper();
        // The warning dialog's positive button leads to the system request, which is refused just
        // below.
        StartJobs.dialogView(viewer, R.id.pms_runtime_warning_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        StartJobs.answerPermissions(viewer, false);
        // The second dialog's positive button leads to the settings screen checked below.
        StartJobs.dialogView(viewer, R.id.pms_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = StartJobs.started(viewer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + AppDriver.app().getPackageName(), settings.getDataString());
        assertEquals(viewer.getString(R.string.photo_save_failed), StartJobs.toast());
    }
}
