/*
 * Builds and posts a notification with a custom layout for a push message. showNotification
 * chooses a light or dark layout and fills in the title and text. On Wi-Fi or LTE it downloads the
 * message image into the external cache and checks its MD5 before showing it. On other networks,
 * or whenever the image step fails, it shows a bundled default image. Every path ends in
 * postClickNotification, which numbers the notification from a counter in default shared
 * preferences and makes a tap open IntentHandlerActivity with the extras NewsPushIntentHandler
 * reads.
 */
package com.veltetor.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.veltetor.R;
import com.veltetor.base.util.NotificationChannelHelper;
import com.veltetor.push.utils.ImageFileUtil;
import com.veltetor.push.model.PushContent;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.reflect.Method;

class PushNotificationBuilder {
    private static final String logTag = "";
    private static PushNotificationBuilder instance;
    /**
     * Shared by showNotification and the download callback; a later push overwrites it.
     */
    private RemoteViews remoteViews = null;
    private PushContent pushContent;
    /**
     * Created on the first post or cancel, then reused.
     */
    private NotificationManagerCompat notificationManager;

    public static PushNotificationBuilder getInstance() {
        if (instance == null) {
            instance = new PushNotificationBuilder();
        }
        return instance;
    }

    void showNotification(Context context, PushContent pushContent) {
        if (context == null || pushContent == null) return;
        // A push without a landing URL has nothing to open on tap, so it is dropped.
        if (TextUtils.isEmpty(pushContent.landUrl)) {
            return;
        }
        remoteViews = buildRemoteViews(context, pushContent);
        if (remoteViews == null) return;
        this.pushContent = pushContent;
        // Only a fast network, as judged by isFastNetwork, downloads the image.
        if (isFastNetwork(context)) {
            loadPushImage(context, pushContent);
        } else {
            showDefaultImage(context);
            postClickNotification(context);
        }
    }

    private void postClickNotification(Context context) {
        if (context == null || pushContent == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The counter gives each notification its own id and PendingIntent request code, so posts
        // don't replace each other, and FLAG_CANCEL_CURRENT only replaces a PendingIntent with the
        // same code. The first post uses 1 (stored 0 + 1). The same number is sent as
        // "notify_code" so a tap cancels exactly this notification.
        int n = preferences.getInt("push_code", 0) + 1;
        preferences.edit().putInt("push_code", n).apply();
        Intent intent = new Intent();
        // The action "news_push" and the type "push_type_touchuan" set below are the values
        // NewsPushIntentHandler checks and reports.
        intent.setComponent(new ComponentName(context, "com.veltetor.push.IntentHandlerActivity"));
        intent.setAction("news_push");
        intent.setData(Uri.parse(pushContent.landUrl));
        // NEW_TASK is required because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("time", System.currentTimeMillis());
        intent.putExtra("notify_code", n);
        intent.putExtra("push_id", pushContent.localId);
        intent.putExtra("news_push_type", "push_type_touchuan");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, n, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationManager = NotificationManagerCompat.from(context);
        // The same PendingIntent is attached to the custom root view and set as the content
        // intent, so either tap target opens it.
        remoteViews.setOnClickPendingIntent(R.id.hot_custom_notification_root_view, pendingIntent);
        NotificationCompat.Builder localNotification = NotificationChannelHelper.createBuilder(context, "10001");
        localNotification.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        localNotification.setSmallIcon(R.drawable.mipush_small_notification);
        try {
            notificationManager.notify(n, localNotification.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shown event is reported after the notify attempt, whether or not notify threw.
        if (PushHelper.getIPushEvent() != null) {
            PushHelper.getIPushEvent().onNotificationShown(pushContent.localId);
        }
    }

    private RemoteViews buildRemoteViews(Context context, PushContent pushContent) {
        if (pushContent == null || context == null) return null;
        RemoteViews remoteViews;
        // Below API 16 a single older layout is used, and from API 24 the white-background layout
        // is always used. In between, the layout follows NotificationColorHelper's guess: for
        // example, on API 21 with a dark background the dark layout is chosen.
        if (Build.VERSION.SDK_INT >= 16) {
            boolean backgroundDark = NotificationColorHelper.hasDarkBackground(context);
            if (Build.VERSION.SDK_INT >= 24 || !backgroundDark) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.hot_custom_notify_view_white_bg);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.hot_custom_notify_view_dark_bg);
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.hot_custom_notify_view_below_jelly_bean);
        }
        remoteViews.setTextViewText(R.id.hot_push_title, pushContent.priTitle);
        remoteViews.setTextViewText(R.id.hot_push_text, pushContent.secTitle);
        return remoteViews;
    }

    /**
     * A code of 0 or less cancels nothing, but the status bar is still collapsed.
     */
    void cancelNotification(Context context, int notifyCode) {
        try {
            if (notificationManager == null) {
                notificationManager = NotificationManagerCompat.from(context);
            }
            if (notifyCode > 0) {
                notificationManager.cancel(notifyCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        collapseStatusBar(context);
    }

    /**
     * Reaches the status bar service by reflection, calling "collapse" up to API 16 and
     * "collapsePanels" above it. Any failure is printed and ignored.
     */
    @SuppressLint("WrongConstant")
    private void collapseStatusBar(Context context) {
        try {
            Object object = context.getSystemService("statusbar");
            if (object != null && object.getClass() != null) {
                Method collapse = null;
                if (Build.VERSION.SDK_INT <= 16) {
                    collapse = object.getClass().getMethod("collapse");
                } else {
                    collapse = object.getClass().getMethod("collapsePanels");
                }
                collapse.invoke(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the default image when the push has no image URL or no MD5, or when the external cache
     * directory is unavailable.
     */
    private void loadPushImage(final Context context, final PushContent pushContent) {
        if (context == null || pushContent == null) return;
        if (TextUtils.isEmpty(pushContent.img) || TextUtils.isEmpty(pushContent.imgMd5)) {
            showDefaultImage(context);
            postClickNotification(context);
        } else {
            final File file = context.getExternalCacheDir();
            if (file == null || !file.exists() || TextUtils.isEmpty(file.getPath())) {
                showDefaultImage(context);
                postClickNotification(context);
                return;
            }
            // Images go under the external cache in "pushImg/". The download writes to a ".tmp"
            // name first, and the file only gets its final name after a successful download.
            final String cacheDir = file.getPath() + File.separator + "pushImg" + File.separator;
            ImageFileUtil.createDir(cacheDir);
            final String fileName = ImageFileUtil.getFileName(pushContent.img) + ".tmp";
            // The callback runs later, when another push may have replaced the fields. It
            // therefore captures this push's views and restores them, together with the content,
            // before posting.
            final RemoteViews views = remoteViews;
            com.network.http.HttpClient.download(
                    pushContent.img,
                    new FileCallback(cacheDir, fileName) {
                        @Override
                        public void onSuccess(Response<File> response) {
                            remoteViews = views;
                            PushNotificationBuilder.this.pushContent = pushContent;
                            boolean rename = false;
                            File file1 = response.body();
                            if (file1 != null) {
                                String imgPname = file1.getPath();
                                // Strips the 4-character ".tmp" suffix, so "pushImg/abc.tmp"
                                // becomes "pushImg/abc", the path rebuilt below from getFileName.
                                if (imgPname.endsWith(".tmp")) {
                                    //将临时图片文件重命名
                                    rename = file1.renameTo(new File(imgPname.substring(0, imgPname.length() - 4)));
                                } else {
                                    rename = false;
                                }
                            }
                            // The image is used only when the rename worked, the MD5 matches and
                            // the file decodes; that path returns early. Every other outcome falls
                            // through to the default image.
                            if (rename) {
                                try {
                                    final String imagePath = cacheDir + ImageFileUtil.getFileName(pushContent.img);

                                    if (!TextUtils.isEmpty(imagePath)) {
                                        boolean loadSucceed = TextUtils.equals(ImageFileUtil.getFileMd5(new File(imagePath)), pushContent.imgMd5);
                                        if (loadSucceed) {
                                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                            if (bitmap != null && remoteViews != null) {
                                                remoteViews.setImageViewBitmap(R.id.hot_push_img, bitmap);
                                                postClickNotification(context);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    Log.e(logTag, "bitmap is OutOfMemoryError");
                                }
                            }

                            showDefaultImage(context);
                            postClickNotification(context);
                        }

                        @Override
                        public void onError(Response<File> response) {
                            // A failed download still posts the notification, using the default
                            // image.
                            super.onError(response);
                            remoteViews = views;
                            PushNotificationBuilder.this.pushContent = pushContent;
                            showDefaultImage(context);
                            postClickNotification(context);
                        }
                    }
            );
        }
    }

    private void showDefaultImage(Context context) {
        if (remoteViews != null && context != null) {
            remoteViews.setImageViewResource(R.id.hot_push_img, R.drawable.mipush_notification);
        }
    }

    /**
     * Counts as fast only when connected over Wi-Fi, or over mobile with the LTE subtype. Other
     * subtypes, no active network or a null connectivity manager give false.
     */
    private boolean isFastNetwork(Context context) {
        boolean isFastNetwork = false;
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = null;
            try {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activeNetwork == null) return false;
            if (activeNetwork.isConnected()) {
                int nType = activeNetwork.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    isFastNetwork = true;
                }

                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int subNetType = activeNetwork.getSubtype();
                    if (telephonyManager != null && subNetType == TelephonyManager.NETWORK_TYPE_LTE) {
                        isFastNetwork = true;
                    }
                }
            }

        }
        return isFastNetwork;
    }
}
