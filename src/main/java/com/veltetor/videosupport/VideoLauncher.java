package com.veltetor.videosupport;

import android.app.Activity;
import android.content.Intent;

import com.veltetor.base.utils.ActivityUtils;

public class VideoLauncher {
    /**
     * Opens VideoPlayerForBrowserActivity with extras named "path" and "title". It returns
     * silently when the activity fails ActivityUtils.isActivityValid, and a failure while starting
     * is only printed, not rethrown.
     */
    public static void start(Activity activity, String path, String title) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        try {
            Intent intent = new Intent(activity, VideoPlayerForBrowserActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
