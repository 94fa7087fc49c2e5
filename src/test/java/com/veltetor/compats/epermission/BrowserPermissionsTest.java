package com.veltetor.compats.epermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartBrowserActivity;
import com.veltetor.StartJobs;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runtime permissions: the system request, the app's warning and settings dialogs, grant and deny. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPermissionsTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Answers the system's permission request on screen. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStartGoesOnToTheBrowserWhenStorageIsRefused() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), StartBrowserActivity.class);
        Activity refused = AppDriver.start(main);
        answer(refused, false);
        AppDriver.agree();
        assertEquals(BrowserActivity.class, AppDriver.next(refused).getClass());
    }

    @Test
    public void refusedStorageForASavedPictureLeadsToTheAppSettings() throws Exception {
        StartJobs.agreed();
        shadowOf(AppDriver.app()).denyPermissions(STORAGE);
        FragmentActivity viewer = (FragmentActivity) AppDriver.start(new Intent(AppDriver.app(),
                com.veltetor.PhotoViewPagerActivity.class).putExtra("isShowDownload", true)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("http://img.example/1.jpg"))));
        viewer.findViewById(R.id.downlaodbtn).performClick();
        ShadowLooper.idleMainLooper();
        StartJobs.dialogView(viewer, R.id.pms_runtime_warning_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        answer(viewer, false);
        StartJobs.dialogView(viewer, R.id.pms_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = StartJobs.started(viewer);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + AppDriver.app().getPackageName(), settings.getDataString());
        assertEquals(viewer.getString(R.string.photo_save_failed), StartJobs.toast());
    }

    @Test
    public void aPermissionAlreadyHeldOrRefusedAtTheWarningAsksTheSystemNothing() throws Exception {
        StartJobs.agreed();
        FragmentActivity activity = (FragmentActivity) AppDriver.start(new Intent(AppDriver.app(),
                com.veltetor.PhotoViewPagerActivity.class));
        final boolean[] result = {false, true};
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        BrowserPermissions.requestCamera(activity, callback(result, 0));
        assertTrue(result[0]);
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        BrowserPermissions.requestAudio(activity, callback(result, 1));
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(result[1]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    private static BrowserPermissions.PermissionCallback callback(final boolean[] result, final int index) {
        return new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                result[index] = true;
            }

            @Override
            public void onPermissionFail() {
                result[index] = false;
            }
        };
    }
}
