package com.veltetor.speechsupport;

import android.app.Activity;

/**
 * The screen of voice search, driven by a SpeechController.
 */
public interface SpeechView {
    void showInitializing();

    void showInitError();

    void showSpeeching();

    void showListenerError();

    void showNoNet();

    void showNoPermission();

    void showRecognition();

    void showResult(String result);

    Activity getHostActivity();

    void dismissDialog();

    boolean isActive();
}
