/*
 * Shows voice search as a tagged dialog fragment and reads text aloud through TextToSpeech. The
 * tag lets show, isShowing and dismiss find the dialog, and the activity that last opened it is
 * kept for isShowing. Each reading stops any earlier engine and creates a new one. playing goes
 * true at once and is cleared by a failed init, a refused speak, completion, an error or
 * stopSpeech.
 */
package com.veltetor.speechsupport;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Voice features of the browser: the voice search dialog (SpeechDialog) and reading a page's text
 * aloud with the device's text-to-speech engine.
 */
public class SpeechHelper {
    private static final String DIALOG_TAG = "speech_dialog";

    private TextToSpeech textToSpeech;
    private boolean playing;
    /**
     * Activity the dialog was last added to; only isShowing reads it.
     */
    private FragmentActivity speechActivity;

    /** Opens voice search; source names the page it was opened from. */
    public void show(Activity activity, String source) {
        if (activity instanceof FragmentActivity) {
            startSpeechSearch((FragmentActivity) activity, source);
        }
    }

    public void startSpeechSearch(FragmentActivity activity, String source) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // A dialog already found under the tag means voice search is open, so another request adds
        // nothing.
        if (manager.findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        SpeechDialog dialog = SpeechDialog.newInstance();
        // commitAllowingStateLoss lets the add go through after the activity saved its state,
        // where commit would throw.
        manager.beginTransaction().add(dialog, DIALOG_TAG).commitAllowingStateLoss();
        speechActivity = activity;
    }

    public boolean isShowing() {
        FragmentActivity activity = speechActivity;
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        return dialog != null && dialog.isAdded();
    }

    public void dismiss(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog instanceof SpeechDialog) {
            ((SpeechDialog) dialog).dismissDialog();
        }
    }

    /** Reads the text aloud. */
    public void startSpeech(FragmentActivity activity, final String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Stops and shuts down any engine from an earlier call, so a new reading replaces the old
        // one.
        stopSpeech(activity);
        textToSpeech = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // A stopSpeech that ran before init finished leaves the field null, and then
                // nothing is spoken.
                if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
                    playing = false;
                    return;
                }
                textToSpeech.setLanguage(Locale.getDefault());
                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        playing = false;
                    }

                    @Override
                    public void onError(String utteranceId) {
                        playing = false;
                    }
                });
                // QUEUE_FLUSH drops anything still queued. speak returns SUCCESS only when the
                // text was accepted, so a refused request clears playing.
                playing = textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "page") == TextToSpeech.SUCCESS;
            }
        });
        // Set before the asynchronous init finishes, so isPlaying is true at once; onInit and the
        // progress listener correct it later.
        playing = true;
    }

    public void stopSpeech(Activity activity) {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        playing = false;
    }

    /** True from the start of reading until the text has been read or reading was stopped. */
    public boolean isPlaying() {
        return playing;
    }
}
