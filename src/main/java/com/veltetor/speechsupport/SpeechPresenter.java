/*
 * Drives the voice search screen through the device speech recognizer. start checks the host
 * activity, the network, the microphone permission and recognizer availability in that order, and
 * stops at the first gap with its screen. Once all checks pass, it creates the recognizer once and
 * begins listening. The recognizer answers through the RecognitionListener methods, which update
 * the screen only while it is active. The first result heard becomes a URL or search URL for the
 * home page service, and then the dialog closes.
 */
package com.veltetor.speechsupport;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.webframe.WebUrlUtils;

import java.util.ArrayList;

/**
 * Voice search through the device's speech recognizer (android.speech). Without a network, the
 * microphone permission or a recognizer on the device, the screen shows that error. The words
 * heard are searched with the default search engine in the browser.
 */
public class SpeechPresenter implements SpeechController, RecognitionListener {
    private final SpeechView view;
    private SpeechRecognizer recognizer;

    public SpeechPresenter(SpeechView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Shown first, so a missing host activity leaves the screen in the initializing state.
        view.showInitializing();
        Activity activity = view.getHostActivity();
        if (activity == null) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            view.showNoNet();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            view.showNoPermission();
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            view.showInitError();
            return;
        }
        // The recognizer is reused on retry. release destroys it and clears the field, so the next
        // start builds a new one.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        }
        startSpeech();
    }

    @Override
    public void startSpeech() {
        // Without a recognizer, the full start runs its checks. start calls back here only after
        // creating one, so the two cannot loop.
        if (recognizer == null) {
            start();
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // Asks for the best match only; onResults reads the first entry.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        recognizer.startListening(intent);
        view.showSpeeching();
    }

    @Override
    public void pause() {
        if (recognizer != null) {
            // cancel keeps the recognizer for a later startSpeech, while release destroys it.
            recognizer.cancel();
        }
    }

    @Override
    public void retry() {
        start();
    }

    @Override
    public void requestPermission() {
        Activity activity = view.getHostActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        BrowserPermissions.requestAudio((FragmentActivity) activity, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                // The permission answer can come after the dialog is gone; isActive keeps start
                // from driving a closed screen.
                if (view.isActive()) {
                    start();
                }
            }

            @Override
            public void onPermissionFail() {
                if (view.isActive()) {
                    view.showNoPermission();
                }
            }
        });
    }

    @Override
    public void release() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    // ---------------- RecognitionListener ----------------

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (view.isActive()) {
            view.showSpeeching();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (view.isActive()) {
            view.showRecognition();
        }
    }

    @Override
    public void onError(int error) {
        if (!view.isActive()) {
            return;
        }
        // Both network errors show the no-network screen with its retry button. Any other code,
        // including the no-match code that onResults passes on, shows the generic listener error.
        if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            view.showNoNet();
        } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            view.showNoPermission();
        } else {
            view.showListenerError();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing bundle, an empty list or a blank first entry is handled like ERROR_NO_MATCH.
        String text = texts == null || texts.isEmpty() ? null : texts.get(0);
        if (TextUtils.isEmpty(text)) {
            onError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        if (view.isActive()) {
            view.showResult(text);
        }
        // Unlike the display call above, search and dismissDialog do not depend on isActive.
        search(text);
        view.dismissDialog();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private void search(String text) {
        Activity activity = view.getHostActivity();
        SearchEngineBO engine = activity == null ? null : SearchEngineManager.getDefaultEngine(activity);
        // Text that already looks like a URL is normalized and opened. Anything else becomes a
        // search URL for the default engine, with a null engine URL when there is no activity or
        // engine.
        String url = WebUrlUtils.isUrl(text) ? WebUrlUtils.normalizeUrl(text)
                : WebUrlUtils.getSearchUrl(activity, text, true, engine == null ? null : engine.url);
        HomePageListener homePage = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage",
                HomePageListener.class);
        // The home page service is looked up by name on each search. When it is missing or the URL
        // is empty, the result is dropped without notice.
        if (homePage != null && !TextUtils.isEmpty(url)) {
            homePage.onItemChanged(url, 0);
        }
    }
}
