/*
 * Adapts the player library's VideoPlayerActivity for the browser. Opening it turns off
 * AppForegroundTracker notifications and reports a count. Each resume and pause marks page entry
 * and exit, and the end of playback closes the screen.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltetor.base.stats.PageTracker;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.utils.AppForegroundTracker;
import com.norrario.player.ui.VideoPlayerActivity;

public class VideoPlayerForBrowserActivity extends VideoPlayerActivity {
    private Context hostContext;
    /**
     * Set on each onResume; onPause logs the seconds elapsed since then using integer division, so
     * 4500 ms shows as 4.
     */
    long playStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        AppForegroundTracker.getInstance().setNotificationsEnabled(false);
        StatsReporter.reportCount(new String[]{"\u7814\u53d1_\u672c\u5730\u64ad\u653e"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initPlayUrlForWeb(Context activity, Intent intent) {
        super.initPlayUrl(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playStartTime = System.currentTimeMillis();
        PageTracker.onPageEnter(VideoPlayerForBrowserActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageExit(VideoPlayerForBrowserActivity.this);
        LogUtils.d("PlayerBaseActivity ", "onPause - play durtions : " + (System.currentTimeMillis() - playStartTime)/1000);
        // The inherited player may still be null, so pausing is guarded.
        if(videoPlayer!=null) {
            videoPlayer.pauseVideoPlayer();
        }
    }

    @Override
    public void onPlayerCompletion() {
        super.onPlayerCompletion();
        // Closes the screen as soon as playback completes, returning to the caller.
        finish();
    }
}
