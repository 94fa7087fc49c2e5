/*
 * Shows a hot-start splash ad through the SplashAD library in this screen's container, then
 * finishes the activity when the ad is dismissed, clicked or not delivered. initViews sets up the
 * placeholder background and skip button, reads the app and placement ids from resources, and
 * starts the fetch. GdtAdListener reacts to the library callbacks by updating the skip button and
 * calling the subclass hooks. The adPresented flag, set on presentation, is shared with
 * handlerMessage, which closes for message 3 only while no ad is on screen.
 */
package com.veltetor.homepages.openscreenhot;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.homepages.openscreen.HomepageControllerBase;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 热启动 广点通 开屏广告展示
 */
public abstract class GdtOpenScreenController extends HomepageControllerBase implements HandlerHelper.MessageCallback {
    private TextView skipButton;
    private int adTimeout;
    private boolean adPresented;
    /**
     * Created with the controller, so onNoAD can post to it without a null check.
     */
    private Handler handler = new HandlerHelper.WeakHandler(this);

    /**
     * Posted one second after onNoAD. It closes the screen if the controller still exists and is
     * showing.
     */
    public static class RetryRunnable implements Runnable {
        WeakReference<GdtOpenScreenController> controllerRef;

        RetryRunnable(GdtOpenScreenController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (null != controller && controller.isShowing()) {
                    controller.closeIfActive();
                }
            }
        }
    }

    @Override
    public void initViews() {
        // The ad request needs the activity, so nothing is set up without one.
        if (null == activity) {
            return;
        }
        reportRequest();
        // Cleared before the request so handlerMessage can still close the screen until the ad
        // presents.
        adPresented = false;
        adTimeout = getAdTimeout();

        final ImageView adImageView = (ImageView) contentView.findViewById(R.id.open_screen_image);
        // Running out of memory while loading the start-page drawable is caught, so setup
        // continues without the background.
        try {
            adImageView.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // An empty listener makes the image clickable, so taps on it are consumed and do nothing.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        FrameLayout adContainer = (FrameLayout) contentView.findViewById(R.id.frame_open_screen_content);
        adContainer.setVisibility(View.VISIBLE);
        skipButton = (TextView) contentView.findViewById(R.id.open_screen_jump);
        attachView();

        String gdtAppId = ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_ad_id);
        String gdtPlacmentId = ResourceUtils.getString(Browser.getApplication(), R.string.guang_dian_tong_splash_ad_place_id);

        // 4000 ms is passed as the fetch delay, and the listener holds this controller weakly.
        fetchSplashAd(activity, adContainer, skipButton, gdtAppId, gdtPlacmentId, new GdtAdListener(this), 4000);
        reportClick();
    }

    private void fetchSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // fetchAndShowIn loads the ad and shows it inside adContainer in one call.
        new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay).fetchAndShowIn(adContainer);
    }

    /**
     * Every close goes through here. It acts only while showing: it calls sendShowEvent, clears
     * adPresented and finishes the activity.
     */
    private void closeIfActive() {
        if (isShowing()) {
            sendShowEvent();
            adPresented = false;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // Message 3 is ignored once the ad has presented or the screen is gone. Otherwise
                // resources are released and the screen closes.
                if (!isShowing() || adPresented) {
                    return;
                }
                releaseResources();
                closeIfActive();
                break;
            default:
                break;
        }
    }

    protected abstract void sendShowEvent();
    protected abstract void releaseResources();
    protected abstract int getAdTimeout();
    protected abstract void reportClick();
    protected abstract void onAdPresented();
    protected abstract void reportExposure();
    protected abstract void reportRequest();
    protected abstract void reportFailure();
    protected abstract void reportSkip();
    protected abstract void reportTimeout();
    protected abstract void reportAdClick();

    protected static class GdtAdListener implements SplashADListener {
        /**
         * Whole seconds left at the last tick, which onADDismissed reads to tell an early skip
         * from a full run.
         */
        private long remainingSeconds = 0;
        private boolean clicked = false;

        WeakReference<GdtOpenScreenController> controllerRef;

        GdtAdListener(GdtOpenScreenController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onADPresent() {
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (null != controller) {
                    // Presentation calls reportFailure, marks the ad presented, runs onAdPresented
                    // and reveals the skip button.
                    controller.reportFailure();
                    controller.adPresented = true;
                    controller.onAdPresented();
                    if (controller.skipButton != null) {
                        controller.skipButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onADClicked() {
            // Set before closing so that a later onADDismissed neither reports nor closes.
            clicked = true;
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                // reportAdClick counts only clicks on a presented ad while showing, but the screen
                // closes either way.
                if (null != controller && controller.isShowing() && controller.adPresented) {
                    controller.reportAdClick();
                }
            }
            notifyClosed();
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (controller != null && controller.skipButton != null) {
                    controller.skipButton.setText(ResourceUtils.getFormattedString(Browser.getApplication(),
                            R.string.open_screen_time_jump, remainingSeconds));
                    controller.skipButton.setBackgroundResource(R.drawable.module_ad_open_screen_btn_shape);
                }
            }
        }

        @Override
        public void onADExposure() {
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (null != controller) {
                    controller.reportTimeout();
                }
            }
        }

        @Override
        public void onADDismissed() {
            // Example: a last tick of 2300 ms truncates to 2, so dismissal calls reportExposure. A
            // last tick of 800 ms gives 0, so "kaiping_completed" is reported.
            if (!clicked) {
                if (remainingSeconds > 0) {
                    if (controllerRef != null) {
                        GdtOpenScreenController controller = controllerRef.get();
                        if (null != controller) {
                            controller.reportExposure();
                        }
                    }
                } else {
                    StatsReporter.report("kaiping_completed");
                }
                notifyClosed();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (null != controller) {
                    // Error code 4011 calls releaseResources instead of reportSkip, and a null
                    // error takes the reportSkip branch.
                    if (null != adError && adError.getErrorCode() == 4011) {
                        controller.releaseResources();
                    } else {
                        controller.reportSkip();
                    }
                    // Either way the close waits one second through RetryRunnable, which acts only
                    // if the screen is still showing.
                    controller.handler.postDelayed(new RetryRunnable(controller), 1000);
                }
            }

        }

        private void notifyClosed() {
            if (controllerRef != null) {
                GdtOpenScreenController controller = controllerRef.get();
                if (controller != null) {
                    controller.closeIfActive();
                }
            }
        }
    }
}
