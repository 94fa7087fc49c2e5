/*
 * Shows short plain or failure toasts through Toasts, skipping a null context and, for text
 * toasts, an empty message.
 */
package com.zendevan.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendevan.R;
import com.zendevan.view.Toasts;

public class ToastHelper {

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toasts.makeToast(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showErrorToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toasts.makeFailToast(context, message, null).show();
        }
    }

    public static void showNetworkError(Context context) {
        if (context != null) {
            // Only the context is checked, since the message comes from the module's own string
            // resource.
            Toasts.makeFailToast(context, context.getString(R.string.uc_network_error), null).show();
        }
    }
}
