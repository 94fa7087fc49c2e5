/*
 * Shows a hot-start splash ad through MobSplashAd inside this screen's content view, then finishes
 * the activity when the ad ends, fails, is clicked or times out. initViews binds the views, starts
 * the load and posts a 4200 ms timeout to a weak handler. MobAdListener then either updates the
 * skip button directly or posts numbered messages, and handlerMessage turns those into actions.
 * The adShown flag is shared by the listener and the timeout: once the ad has presented, the
 * timeout no longer closes the screen.
 */
package com.veltetor.homepages.openscreenhot;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.homepages.openscreen.HomepageControllerBase;
import com.mobile2345.ads.ad.splash.MobSplashAd;
import com.mobile2345.ads.ad.splash.MobSplashAdListenerAdapter;
import com.we.protocal.splash.SplashAdOptions;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 热启动开屏广告，通过 MobSplashAd 加载展示
 */
public abstract class BusinessOpenScreenController extends HomepageControllerBase implements View.OnClickListener,
        HandlerHelper.MessageCallback {
    private static String LOG_TAG = "BusinessOpenScreenController";

    private Handler handler;
    private FrameLayout adContainer;
    private TextView skipButton;
    private MobSplashAd splashAd;
    private boolean adShown = false;

    @Override
    public void initViews() {
        sendShowEvent();
        findViews();
        loadSplashAd();

        // The handler is only created here, after the load request, so every listener callback
        // checks it for null before posting.
        if (handler == null) {
            handler = new HandlerHelper.WeakHandler(this);
        }

        HotOpenAdSelector.getInstance().getDuration();
        // Message 1 is the fallback close. If no ad has presented by 4200 ms, which is also the
        // value given as timeoutMillis, handlerMessage reports a skip and finishes.
        handler.sendEmptyMessageDelayed(1, 4200L);
    }

    private void loadSplashAd() {
        SplashAdOptions options = new SplashAdOptions.Builder()
                .activity(activity)
                .adContainer(adContainer)
                .skipContainer(skipButton)
                .hotStart(true)
                .adListener(new MobAdListener(this))
                .timeoutMillis(4200)
                .build();
        splashAd = new MobSplashAd(options);
        splashAd.loadAd();
        reportFailure();
    }

    private void findViews() {
        adContainer = (FrameLayout) contentView.findViewById(R.id.frame_open_screen_content);
        skipButton = (TextView) contentView.findViewById(R.id.open_screen_jump);
        ImageView adImage = (ImageView) contentView.findViewById(R.id.open_screen_image);

        adContainer.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(this);
        attachView();
        setStartPageBackground(adImage);
    }

    private void setStartPageBackground(ImageView adImage) {
        if (adImage == null) {
            return;
        }
        // Loading the start-page drawable can run out of memory, so the error is caught and the
        // screen still opens, just without the background.
        try {
            adImage.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // An empty listener makes the image clickable, so taps on it are consumed and do nothing.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        // Message codes: 1 is the timeout from initViews, 2 is posted one second after onAdFail, 3
        // is posted by onAdClicked, and 4 is posted by onAdPresent to reveal the skip button.
        switch (msg.what) {
            case 1:
                // isShowing stops a late timeout from acting on a screen that is gone, and adShown
                // keeps a presented ad on screen past 4200 ms.
                if (!adShown && isShowing()) {
                    reportSkip();
                    finishOpenScreen();
                }
                break;
            case 2:
                reportRequest();
                finishOpenScreen();
                break;
            case 3:
                finishOpenScreen();
                break;
            case 4:
                if (skipButton != null) {
                    skipButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Every close path ends here: the ad is destroyed and the subclass releases resources before
     * the activity finishes.
     */
    private void finishOpenScreen() {
        if (isShowing()) {
            if (splashAd != null) {
                splashAd.destroyAd();
            }
            releaseResources();
            if (handler != null) {
                // Clearing all pending messages stops a queued timeout or delayed failure message
                // from running after teardown.
                handler.removeCallbacksAndMessages(null);
            }
            adShown = false;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        recordShowTime();
        finishOpenScreen();
    }

    protected abstract void sendShowEvent();
    protected abstract void releaseResources();
    protected abstract void recordShowTime();
    protected abstract void reportClick();
    protected abstract void onAdPresented();
    protected abstract void reportExposure();
    protected abstract void reportRequest();
    protected abstract void reportFailure();
    protected abstract void reportSkip();

    /**
     * Passed to the SDK through SplashAdOptions. It holds the controller only weakly and checks
     * the reference in each callback.
     */
    protected static class MobAdListener extends MobSplashAdListenerAdapter {
        /**
         * Whole seconds left at the last tick, which onAdDismissed reads to tell an early skip
         * from a full run.
         */
        private long remainingSeconds = 0;
        /**
         * Set by onAdClicked so that a later onAdDismissed neither reports nor closes.
         */
        private boolean clicked = false;
        private WeakReference<BusinessOpenScreenController> controllerRef;

        MobAdListener(BusinessOpenScreenController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onAdFail(String msg) {
            LogUtils.e(LOG_TAG, "onAdFail ： " + msg);
            if (controllerRef == null) {
                return;
            }
            BusinessOpenScreenController openScreenController = controllerRef.get();
            if (null != openScreenController && openScreenController.handler != null) {
                // After a failure the close waits one second and goes through message 2, which
                // calls reportRequest before finishing.
                openScreenController.handler.sendEmptyMessageDelayed(2, 1000);
            }
        }

        @Override
        public void onAdClicked() {
            clicked = true;
            LogUtils.d(LOG_TAG, "onAdClicked");
            if (controllerRef == null) {
                return;
            }
            BusinessOpenScreenController controller = controllerRef.get();
            if (null != controller) {
                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(3);
                }
                // reportExposure runs only for a click on an ad that has presented and is still on
                // screen.
                if (controller.adShown && controller.isShowing()) {
                    controller.reportExposure();
                }
            }
        }

        @Override
        public void onAdDismissed() {
            LogUtils.d(LOG_TAG, "onAdDismissed");
            // Example: a last tick of 2300 ms truncates to 2 seconds, so dismissal counts as early
            // and recordShowTime runs. A last tick of 800 ms gives 0, so "kaiping_completed" is
            // reported instead.
            if (!clicked) {
                if (remainingSeconds > 0) {
                    if (controllerRef != null) {
                        BusinessOpenScreenController controller = controllerRef.get();
                        if (null != controller) {
                            controller.recordShowTime();
                        }
                    }
                } else {
                    StatsReporter.report("kaiping_completed");
                }
                BusinessOpenScreenController controller = controllerRef.get();
                if (null != controller) {
                    controller.finishOpenScreen();
                }
            }
        }

        @Override
        public void onAdPresent() {
            LogUtils.d(LOG_TAG, "onAdPresent");
            if (controllerRef == null) {
                return;
            }
            BusinessOpenScreenController controller = controllerRef.get();
            // The adShown check makes this run once even if presentation is reported again.
            // Setting the flag also stops the 4200 ms timeout from closing the screen.
            if (null != controller && !controller.adShown) {
                controller.adShown = true;
                if (controllerRef != null && null != controllerRef.get()) {
                    controller.reportClick();
                }

                if (controller.handler != null) {
                    controller.handler.sendEmptyMessage(4);
                }
                controller.onAdPresented();
            }
        }

        @Override
        public void onAdTick(long millisUntilFinished) {
            LogUtils.d(LOG_TAG, "onAdTick:" + millisUntilFinished);
            remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            if (controllerRef != null) {
                BusinessOpenScreenController controller = controllerRef.get();
                if (controller != null && controller.skipButton != null) {
                    controller.skipButton.setText(ResourceUtils.getFormattedString(Browser.getApplication(),
                            R.string.open_screen_time_jump, remainingSeconds));
                    controller.skipButton.setBackgroundResource(R.drawable.module_ad_open_screen_btn_shape);
                }
            }
        }

        @Override
        public void onAdExposure() {
            LogUtils.d(LOG_TAG, "onAdExposure");
        }
    }
}
