/*
 * Opens VideoPlayerForBrowserActivity in two ways: through VideoLauncher.start from a browser, and
 * through StartBrowserActivity with the local_video_player action and a path extra. Each test
 * checks the player's VideoView through its Robolectric shadow: the URI played, the video state,
 * the title on screen, finishing on completion and pausing when the network goes. videoOf finds
 * that VideoView in the player's window.
 */
package com.veltetor.videosupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.VideoView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.StartBrowserActivity;
import com.veltetor.webframe.Pages;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** Local video play: VideoLauncher and the start screen's "local_video_player" action open the player. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {

    /**
     * Takes the first VideoView under the player's window; get(0) throws if the player has none.
     */
    private static VideoView videoOf(VideoPlayerForBrowserActivity player) {
        List<VideoView> views = Pages.find(player.getWindow().getDecorView(), VideoView.class);
        return views.get(0);
    }

    @Test
    public void aVideoFilePlaysUnderItsTitleAndThePlayerClosesAtTheEnd() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        File movie = new File(browser.getExternalFilesDir(null), "holiday.mp4");
        VideoLauncher.start(browser, movie.getPath(), "Holiday");
        VideoPlayerForBrowserActivity player = (VideoPlayerForBrowserActivity) AppDriver.next(browser);

        VideoView video = videoOf(player);
        assertEquals("file://" + movie.getPath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The title passed to VideoLauncher shows on the player's screen.
        assertTrue(AppDriver.screen(player), AppDriver.screen(player).contains("[Holiday]"));

        // Firing the completion listener by hand, with a null MediaPlayer, must finish the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theStartScreensVideoActionOpensThePlayerAndANetworkVideoPausesWhenTheNetworkGoes() throws Exception {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent("local_video_player").setClass(AppDriver.app(), StartBrowserActivity.class)
                .putExtra("path", "http://video.example/clip.mp4");
        StartBrowserActivity start = (StartBrowserActivity) AppDriver.start(intent);
        // After agreement, the next activity started from the start screen is the player.
        AppDriver.agree();
        VideoPlayerForBrowserActivity player = (VideoPlayerForBrowserActivity) AppDriver.next(start);
        VideoView video = videoOf(player);
        assertEquals("http://video.example/clip.mp4", shadowOf(video).getVideoURIString());
        // With no title given, the file name at the end of the URL is shown.
        assertTrue(AppDriver.screen(player), AppDriver.screen(player).contains("[clip.mp4]"));

        ConnectivityManager cm = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network leaves a network video playing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // With no active network, the broadcast pauses it.
        shadowOf(cm).setActiveNetworkInfo(null);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }
}
