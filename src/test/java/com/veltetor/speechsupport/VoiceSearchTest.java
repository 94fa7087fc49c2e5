/*
 * Opens voice search from the home page's microphone button and checks the dialog's tip text, its
 * back button and its no-network panel. openVoiceSearch is the shared entry point: it grants the
 * record-audio permission, advances the clock past the double-tap window, clears earlier dialogs,
 * taps and returns the dialog only after asserting that it is showing.
 */
package com.veltetor.speechsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Voice search from the home page's microphone button; the device here has no speech recogniser. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    /**
     * Incremented before each open, so the first open idles one second, the next two and so on,
     * keeping each tap more than half a second after the last.
     */
    private static int opened;

    private static Dialog openVoiceSearch(BrowserActivity browser) {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a tap within half a second of the last one (kept in a static across tests) is a double tap
        ShadowLooper.idleMainLooper(++opened, TimeUnit.SECONDS);
        // Clearing recorded dialogs keeps getLatestDialog from returning one opened earlier.
        ShadowDialog.reset();
        browser.findViewById(R.id.home_speech_icon).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.speech_tip)).getText().toString();
    }

    @Test
    public void theMicrophoneButtonOpensVoiceSearchWhichSaysItCannotStartWithoutARecogniser() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        Dialog dialog = openVoiceSearch(browser);
        assertEquals(browser.getString(R.string.speech_search_init_error), tip(dialog));

        dialog.findViewById(R.id.speech_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void offlineItShowsTheNoNetworkPanelAndItsRetryChecksAgain() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is read as offline; the original value is saved first so the retry
        // step can restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog dialog = openVoiceSearch(browser);
        assertTrue(AppDriver.text(dialog.getWindow().getDecorView()).contains(browser.getString(R.string.speech_search_no_net)));
        assertTrue(dialog.findViewById(R.id.speech_error_btn_no_net).isShown());

        // The network is restored before the retry tap, so the dialog moves on to starting
        // recognition and, lacking a recogniser, shows the init error tip.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.speech_error_btn_no_net).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(browser.getString(R.string.speech_search_init_error), tip(dialog));
    }
}
