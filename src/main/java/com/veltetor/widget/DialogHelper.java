/*
 * Shows a message dialog whose positive button carries a localized view label and runs a caller's
 * action. Nothing is shown for an activity that is no longer alive.
 */
package com.veltetor.widget;

import android.app.Activity;
import android.view.View;

import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;

/**
 * Short prompts with one action, shown as a CustomDialog.
 */
public class DialogHelper {

    /**
     * A tip whose button leads somewhere (e.g. to the download list).
     */
    public static void showClickableTip(Activity activity, String tip, View.OnClickListener listener) {
        showDialog(activity, tip, listener);
    }

    public static void showDialog(Activity activity, String message, final View.OnClickListener listener) {
        if (!ActivityUtils.isActivityAlive(activity)) return;
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setMessage(message);
        dialog.setPositiveText(activity.getString(R.string.dialog_view));
        // The wrapper replaces CustomDialog's default close listener, so it dismisses first and
        // then calls the caller's listener, if any; a null listener just closes the dialog.
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
