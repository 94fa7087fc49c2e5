package com.veltetor.epermission;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.mobile2345.epermission.EPermission;
import com.mobile2345.permissionsdk.callback.PrivacyDialogCallback;

/**
 * The privacy consent and the permission state of this process: whether the privacy dialog must
 * still show, whether the start permissions were granted, and whether a permission request is
 * still on screen.
 */
public class PermissionState {

    /**
     * Set for the flavors that show no privacy dialog; consent then counts as given.
     */
    public static boolean privacyAgreed;

    /**
     * Whether the start permissions (storage, phone state) were granted.
     */
    public static boolean granted;

    /**
     * False while a permission request is on screen, true once the start permissions or the
     * location request have been answered.
     */
    public static boolean permissionChecked;

    public static boolean needShowPrivacyDialog(Context context) {
        return !privacyAgreed && !EPermission.isPrivacyAgreed(context);
    }

    /**
     * Shows the privacy dialog through the permission SDK, which remembers the answer.
     */
    public static void showPrivacyDialog(FragmentActivity activity, PrivacyDialogCallback callback) {
        // counts that the privacy dialog has been put before the user; the home page raises it
        if (PreferenceUtils.getInt(activity, "privacy_dialog_alert", 0) == 0) {
            PreferenceUtils.putInt(activity, "privacy_dialog_alert", 1);
        }
        EPermission.showPrivacyDialog(activity, activity.getString(R.string.privacy_dialog_title),
                activity.getString(R.string.privacy_dialog_content), callback);
    }

    /**
     * Asks for the location permission; showDialog adds the app's warning and setting dialogs.
     */
    public static void requestLocationPermission(FragmentActivity activity, boolean showDialog) {
        permissionChecked = false;
        BrowserPermissions.requestLocation(activity, showDialog, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                permissionChecked = true;
            }

            @Override
            public void onPermissionFail() {
                permissionChecked = true;
            }
        });
    }

    public static void requestPermission(FragmentActivity activity, boolean showDialog) {
        requestLocationPermission(activity, showDialog);
    }
}
