/*
 * Returns true when camera and storage are both granted; otherwise it starts a request without a
 * callback and returns false, leaving the caller to try again later.
 */
package com.zendevan.helper;

import android.Manifest;
import android.app.Activity;

/**
 * Changing the avatar needs the camera and the storage.
 */
public class AvatarPermissionChecker {

    public static boolean checkPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(activity, permissions)) {
            return true;
        }
        PermissionChecker.requestPermissions(activity, null, permissions);
        return false;
    }
}
