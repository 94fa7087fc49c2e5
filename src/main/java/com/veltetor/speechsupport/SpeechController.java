package com.veltetor.speechsupport;

/**
 * Voice search as its screen (SpeechView) sees it.
 */
public interface SpeechController {
    /** Prepares recognition and starts listening. */
    void start();

    /** The speak button: listen again. */
    void startSpeech();

    /** The screen went to the background: stop listening. */
    void pause();

    /** The network error's button: try again. */
    void retry();

    /** The permission error's button: ask for the microphone. */
    void requestPermission();

    void release();
}
