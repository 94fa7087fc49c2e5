/*
 * Returns a compat notification builder bound to a channel id, first creating that channel on
 * Android 8 and later if the system does not have it yet.
 */
package com.veltetor.base.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * A notification builder on the given channel; from Android 8 the channel is created first, named after
 * the app.
 */
public class NotificationChannelHelper {

    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only a missing channel is created, so one that already exists keeps the settings it
            // has; a null manager skips creation and still yields a builder.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                // The channel's visible name is the app's label from its application info.
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(channelId, name,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return new NotificationCompat.Builder(context, channelId);
    }
}
