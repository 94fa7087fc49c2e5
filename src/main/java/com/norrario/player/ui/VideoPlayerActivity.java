/*
 * Builds its views in code: a black FrameLayout with the player centred and the title on top, a
 * MediaController, and a connectivity receiver plus a net handler registered through
 * NetBroadcastReceiver. The source comes from the intent's data or, failing that, its "path"
 * extra; play flags http and https sources as network video, which is the only case onNetChange
 * acts on. onPause and onResume save and restore the position through VideoPlayer, and onDestroy
 * unregisters the receiver and handler before stopping playback.
 */
package com.norrario.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrario.player.NetBroadcastReceiver;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

/**
 * Full-screen video player. The intent gives the video as a "path" extra (a file or an address)
 * with an optional "title", or as its data for a video from a web page. Playing from the network
 * pauses when the network is lost.
 */
public class VideoPlayerActivity extends Activity implements GSYMediaPlayerListener {

    /** The player view: a VideoView that can be paused and resumed where it stopped. */
    public static class VideoPlayer extends VideoView {
        /**
         * -1 means no saved position; pauseVideoPlayer sets it and resumeVideoPlayer clears it.
         */
        private int pausedPosition = -1;

        public VideoPlayer(Context context) {
            super(context);
        }

        public void pauseVideoPlayer() {
            if (isPlaying()) {
                pause();
            }
            // Saved even when nothing was playing, so a video stopped partway keeps its place.
            pausedPosition = getCurrentPosition();
        }

        public void resumeVideoPlayer() {
            // Only a position above 0 seeks: paused at 42000 ms, the video resumes from 42000; 0
            // or -1 leaves the player where it is.
            if (pausedPosition > 0) {
                seekTo(pausedPosition);
            }
            pausedPosition = -1;
            // start runs on every resume, so a video paused before the activity left the screen
            // plays again on return.
            start();
        }
    }

    protected VideoPlayer videoPlayer;
    protected TextView titleView;
    private boolean networkVideo;
    private NetBroadcastReceiver netReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoPlayer = new VideoPlayer(this);
        root.addView(videoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 24, 24, 24);
        // Added after the player, so the title is drawn over the video.
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoPlayer);
        videoPlayer.setMediaController(controller);
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayerCompletion();
            }
        });

        netReceiver = new NetBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetBroadcastReceiver.regNetHandler(this);

        // Runs last because play writes to titleView and videoPlayer, which must exist by then.
        initPlayUrlForWeb(this, getIntent());
    }

    /** A video from a web page comes as the intent's data; any other intent is a local play. */
    public void initPlayUrlForWeb(Context activity, Intent intent) {
        // A null intent goes to initPlayUrl, which then finishes the activity.
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            initPlayUrl(intent);
            return;
        }
        play(data, intent.getStringExtra("title"));
    }

    /** Plays the "path" extra, a file path or an address, under the "title" extra. */
    public void initPlayUrl(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("path");
        // A null or empty path finishes the activity without playing; onDestroy still unregisters
        // the receiver.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        // A string containing "://" is parsed with its own scheme; any other, such as
        // /sdcard/a.mp4, becomes a file URI.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
        play(uri, intent.getStringExtra("title"));
    }

    private void play(Uri uri, String title) {
        String scheme = uri.getScheme();
        // The match ignores case, so HTTPS counts; file, content and other schemes are local here.
        networkVideo = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        // With no title, the last path segment (a.mp4 above) is shown.
        titleView.setText(TextUtils.isEmpty(title) ? uri.getLastPathSegment() : title);
        videoPlayer.setVideoURI(uri);
        videoPlayer.start();
    }

    /** The video has played to its end. */
    public void onPlayerCompletion() {
        videoPlayer.stopPlayback();
    }

    @Override
    public void onNetChange(Message msg) {
        // Acts only on network sources and only when the message has no object.
        if (networkVideo && msg.obj == null && videoPlayer != null) {
            videoPlayer.pauseVideoPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pauseVideoPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resumeVideoPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        NetBroadcastReceiver.unregNetHandler(this);
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
        }
        super.onDestroy();
    }
}
