/*
 * Shows a bottom-anchored speech input dialog and implements SpeechView so a SpeechController can
 * switch its screen between states. onCreateView inflates the layout, looks up the views, routes
 * clicks to this fragment, creates a SpeechPresenter if no controller exists, and starts it. Each
 * show method sets the visibility of the tip, recognized text, progress bar, button layout, error
 * layout and ripple for one state. The resumed flag, read through isActive, is set in onCreateView
 * and onResume and cleared in onPause, onDestroyView and dismissDialog. The controller is released
 * and nulled when the view is destroyed or the dialog is dismissed.
 */
package com.veltetor.speechsupport;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.widget.WaterRippleView;

public class SpeechDialog extends DialogFragment implements View.OnClickListener, SpeechView {


    /**
     * Inflated in onCreateView; every other view field is looked up from it in initViews, so
     * initViews must run after inflation.
     */
    View rootView;

    View backButton;

    TextView tipView;

    TextView speechTextView;

    /**
     * Null until onCreateView and again after release, so every call through it is null-checked
     * and becomes a no-op once released.
     */
    SpeechController controller;

    View progressBar;

    View btnLayout;

    /**
     * Looked up by the same id as btnTextView, so both fields refer to one TextView.
     */
    TextView btnLayoutTip;

    ImageView speechButton;

    ImageView speakingButton;

    WaterRippleView waterRippleView;

    View noNetButton;

    View noPermissionButton;

    View errorLayout;

    TextView btnTextView;
    /**
     * Returned by isActive; it is true from onCreateView or onResume until onPause, onDestroyView
     * or dismissDialog.
     */
    private boolean resumed;

    public static SpeechDialog newInstance() {
        SpeechDialog speechFragment = new SpeechDialog();
        return speechFragment;
    }

    public SpeechDialog() {
    }

    /**
     * The body is empty, so neither this fragment nor the base DialogFragment adds anything to
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        // Cleared before the controller is released, so isActive already reports false during the
        // release.
        resumed = false;
        if (controller != null) {
            controller.release();
            // Nulled so that a recreated view makes onCreateView build a new presenter.
            controller = null;
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is added, so this runs
        // before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's own layout params are not applied; the window
        // size is set in onStart instead.
        rootView = inflater.inflate(R.layout.fragment_speech, null, false);
        initViews();
        initListeners();
        // Set before start so that isActive is true if the controller checks it while starting.
        resumed = true;
        if (controller == null) {
            controller = new SpeechPresenter(this);
        }
        controller.start();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //宽度铺满屏幕并贴底显示
        Window window = getDialog().getWindow();
        // Color 0 is fully transparent, so only the inflated layout is drawn and not the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height docks the dialog to the
        // screen bottom at full width, as tall as its content.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // The back key and outside taps cannot close the dialog; the back button, which calls
        // dismissDialog, is the only path in this class.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void initViews() {
        backButton = rootView.findViewById(R.id.speech_back);
        tipView = (TextView) rootView.findViewById(R.id.speech_tip);
        speechTextView = (TextView) rootView.findViewById(R.id.speech_text);
        progressBar = rootView.findViewById(R.id.speech_pb);
        btnLayout = rootView.findViewById(R.id.speech_btn_layout);
        btnLayoutTip = (TextView) rootView.findViewById(R.id.speech_btn_layout_tip);
        speechButton = (ImageView) rootView.findViewById(R.id.speech_btn);
        speakingButton = (ImageView) rootView.findViewById(R.id.speeching_btn);
        waterRippleView = (WaterRippleView) rootView.findViewById(R.id.speech_btn_water);
        errorLayout = rootView.findViewById(R.id.speech_error_layout);
        noNetButton = rootView.findViewById(R.id.speech_error_btn_no_net);
        noPermissionButton = rootView.findViewById( R.id.speech_error_btn_no_permission);
        btnTextView = (TextView) rootView.findViewById(R.id.speech_btn_layout_tip);
    }

    public void initListeners() {
        // Registering a listener makes the root clickable, so taps on its empty areas are consumed
        // here and do nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        backButton.setOnClickListener(this);
        speakingButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);
        noNetButton.setOnClickListener(this);
        noPermissionButton.setOnClickListener(this);
    }


    @Override
    public void showInitializing() {
        // Loading state: only the tip and the progress bar remain visible.
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString( R.string.speech_search_initing));
        speechTextView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
        stopWaterRipple();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInitError() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_init_error));
        speechTextView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
        stopWaterRipple();
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void showSpeeching() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_speeching));
        speechTextView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.VISIBLE);
        btnTextView.setText(Browser.getApplication().getString(R.string.speech_search_please_speech));
        startWaterRipple();
        speakingButton.setVisibility(View.VISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showListenerError() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_listener_error));
        speechTextView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        speakingButton.setVisibility(View.GONE);
        speechButton.setVisibility(View.VISIBLE);
        btnTextView.setText(Browser.getApplication().getString( R.string.speech_search_click_speech));
        btnLayout.setVisibility(View.VISIBLE);
        stopWaterRipple();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNoNet() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_no_net));
        speechTextView.setVisibility(View.GONE);
        // The error layout shows only the no-network button; showNoPermission shows only the other
        // one.
        errorLayout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.GONE);
        stopWaterRipple();
        progressBar.setVisibility(View.GONE);
        noPermissionButton.setVisibility(View.GONE);
        noNetButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecognition() {
        // Changes only the tip text and leaves every visibility set by the previous state.
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_recognition));
    }

    @Override
    public void showResult(String result) {
        // INVISIBLE rather than GONE keeps the tip's space, so the result text does not shift the
        // layout.
        tipView.setVisibility(View.INVISIBLE);
        speechTextView.setVisibility(View.VISIBLE);
        speechTextView.setText(result);
    }

    @Override
    public Activity getHostActivity() {
        // getActivity returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    /**
     * Can be called repeatedly, because the controller is nulled after the first release.
     */
    public void releaseController() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    @Override
    public void dismissDialog() {
        releaseController();
        resumed = false;
        // Allowing state loss lets the dismiss go through even after the activity has saved its
        // state, for example when it is called from a controller callback after onPause.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void showNoPermission() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(Browser.getApplication().getString(R.string.speech_search_no_permission));
        speechTextView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.GONE);
        stopWaterRipple();
        progressBar.setVisibility(View.GONE);
        noPermissionButton.setVisibility(View.VISIBLE);
        noNetButton.setVisibility(View.GONE);
    }

    /**
     * Null-checked, so the show methods still work when the ripple view was not found.
     */
    private void stopWaterRipple() {
        if (waterRippleView != null) {
            waterRippleView.stopRipple();
            waterRippleView.setVisibility(View.GONE);
        }
    }

    private void startWaterRipple() {
        if (waterRippleView != null) {
            waterRippleView.setVisibility(View.VISIBLE);
            waterRippleView.startRipple();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Only startWaterRipple makes the ripple visible, so this detects a pause that happens
        // while listening. That session is paused, and the screen switches to the retry state so
        // the user can tap to speak again on return.
        if (waterRippleView != null && waterRippleView.getVisibility() == View.VISIBLE) {
            if (controller != null) {
                controller.pause();
                showListenerError();
            }
        }
        // Also hides the ripple on the paths that skipped showListenerError.
        stopWaterRipple();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speech_error_btn_no_net: {
                if (controller != null) {
                    controller.retry();
                }
            }
            break;
            case R.id.speech_error_btn_no_permission:{
                if (controller != null) {
                    controller.requestPermission();
                }
            }
            break;
            case R.id.speech_btn: {
                if (controller != null) {
                    controller.startSpeech();
                }
                // Reports a stats event every time the speech button is clicked, whether or not a
                // controller exists.
                StatsReporter.reportEvent("语音点击说话");
            }
            break;
            case R.id.speech_back:
                // Releases the controller and closes the dialog; no controller call is made for
                // this button.
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
