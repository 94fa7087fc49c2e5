/*
 * Runs the commercial splash ad at launch. initViews finds the content views, requests an ad into
 * the ad container with the skip label as its skip view, and schedules a 4200 ms timeout. SDK
 * callbacks reach a nested listener that holds the controller weakly; for a click or a failure it
 * sends message codes to the controller's handler, which acts on them from its own queue. Every
 * exit (timeout, failure, click, skip tap, dismissal) ends in finishSplash, which destroys the ad,
 * hides the view, drops pending messages and posts an OpenScreenEvent. The adShown flag is shared
 * by the controller and the listener and decides whether the timeout still applies.
 */
package com.veltetor.homepages.openscreen;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.veltetor.utils.eventmodel.OpenScreenEvent;
import com.mobile2345.ads.ad.splash.MobSplashAd;
import com.mobile2345.ads.ad.splash.MobSplashAdListenerAdapter;
import com.we.protocal.splash.SplashAdOptions;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * @desc : 商业开屏广告
 */

public class BusinessSplashController extends HomepageControllerBase
        implements View.OnClickListener, HandlerHelper.MessageCallback {
    private MobSplashAd splashAd;
    private TextView skipView;
    private FrameLayout adContainer;
    /**
     * Created lazily in initViews and reached by the listener through the controller; message
     * codes 1 to 4 mean timeout, no ad, click and show the skip label.
     */
    private Handler handler;
    /**
     * Set once by onAdPresent and reset by finishSplash; while false the timeout ends the splash,
     * while true the timeout is ignored and the ad's own dismissal ends it.
     */
    private boolean adShown = false;


    private static final String TAG = "BusinessOpenScreenController";

    @Override
    public void initViews() {
        findViews();
        loadAd();
        if (handler == null) {
            handler = new HandlerHelper.WeakHandler(this);
        }
        OpenScreenAdManager.getInstance().getDuration();
        // 4200 ms matches the timeoutMillis given to the ad request, so if nothing has been
        // presented by then, message 1 closes the splash.
        handler.sendEmptyMessageDelayed(1, 4200L);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Code 4 sits after default but is still matched, because Java selects a case by its
        // label, not by its position.
        switch (msg.what) {
            case 1: //展示时长到了，没有点击
                // Ignored once an ad is presented, because the ad's countdown then ends the splash
                // through onAdDismissed.
                if (!adShown && isShowing()) {
                    finishSplash(false);
                    StatsReporter.reportKey(new String[]{"kaiping_timeout_business"});
                }
                break;
            // Arrives 1000 ms after onAdFail and closes the splash without checking adShown.
            case 2: //没有广告
                finishSplash(false);
                StatsReporter.reportKey(
                        new String[]{"kaiping_failure_business"});
                break;
            case 3: //点击
                // true marks the close as caused by an ad click in the posted event.
                finishSplash(true);
                break;
            default:
                break;
            case 4:
                if (skipView != null) {
                    skipView.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Must run after findViews, because the options capture adContainer and skipView and would
     * otherwise hold null.
     */
    private void loadAd() {
        SplashAdOptions options = new SplashAdOptions.Builder()
                .activity(activity)
                .adContainer(adContainer)
                .skipContainer(skipView)
                .hotStart(false)
                .adListener(new BusinessSplashListener(this))
                .timeoutMillis(4200)
                .build();
        splashAd = new MobSplashAd(options);
        splashAd.loadAd();
        StatsReporter.reportKey(new String[]{"kaiping_request_business"});
        DeepLinkTjHelper.trackDeeplinkEvent("kaiping_request_business");
    }



    /**
     * 初始化控件
     */
    private void findViews() {
        // Only the background image is null-checked later, so the layout must contain both the ad
        // container and the skip label.
        adContainer = contentView.findViewById(R.id.frame_open_screen_content);
        skipView = contentView.findViewById(R.id.open_screen_jump);
        ImageView imageView = contentView.findViewById(R.id.open_screen_image);
        adContainer.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this);

        attachView();
        setupBackground(imageView);
    }

    private void setupBackground(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            // A large drawable can throw OutOfMemoryError; catching it leaves the splash running
            // without a background instead of crashing.
            imageView.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // An empty click listener makes the image consume taps so they do not reach views beneath
        // the splash.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the background
            }
        });
    }

    private void finishSplash(boolean isJump) {
        // All exits funnel here, and a call made while the splash is not showing does nothing.
        if (isShowing()) {
            LogUtils.debug(TAG, "hideOpenScreen");
            if (splashAd != null) {
                splashAd.destroyAd();
            }
            hideView();
            if (handler != null) {
                // Clearing every message cancels the pending 4200 ms timeout and any delayed
                // failure message, so they cannot act after this exit.
                handler.removeCallbacksAndMessages(null);
            }
            adShown = false;
            BusProvider.getInstance().post(new OpenScreenEvent(
                    1003,
                    2006, isJump));
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug(TAG, "mJumpTv.onClick");
        // A tap on the skip label closes the splash as a non-click exit and reports both the
        // business-specific and the generic skip keys.
        finishSplash(false);
        StatsReporter.reportKey(new String[]{"kaiping_skip_business"});
        StatsReporter.reportKey(new String[]{"kaiping_skip"});
    }

    /**
     * Holds the controller through a WeakReference, so the SDK's reference to this listener does
     * not keep the controller and its views reachable.
     */
    private static class BusinessSplashListener
            extends MobSplashAdListenerAdapter {
        private WeakReference<BusinessSplashController> controllerRef;
        /**
         * Remaining milliseconds and wall-clock time of the most recent tick; onAdDismissed
         * compares them to tell a skip from a completed countdown.
         */
        private long lastTimeMs = 0;
        private long lastTickTime = 0;
        /**
         * Set on click so the later dismiss callback neither reports nor closes again; the click
         * path closes through message 3.
         */
        private boolean isAdClicked = false;

        BusinessSplashListener(BusinessSplashController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onAdClicked() {
            isAdClicked = true;
            LogUtils.debug(TAG, "onAdClicked");

            if (controllerRef == null) {
                return;
            }
            BusinessSplashController controller = controllerRef.get();

            if (controller != null) {
                if (controller.handler != null) {
                    // The message is queued, so finishSplash runs after this method returns and
                    // the check below still sees the splash as showing.
                    controller.handler.sendEmptyMessage(3);
                }
                if (controller.adShown && controller.isShowing()) {
                    StatsReporter.report(new String[]{});
                    DeepLinkTjHelper.trackDeeplinkEvent("kaiping_click_business");
                    StatsReporter.report(new String[]{});
                }
            }
        }

        @Override
        public void onAdPresent() {
            LogUtils.debug(TAG, "onAdPresent");
            if (controllerRef == null) {
                return;
            }
            BusinessSplashController controller = controllerRef.get();

            // The adShown check keeps a second present callback from counting the ad twice.
            if (controller == null || controller.adShown) {
                return;
            }
            controller.adShown = true;

            long adShowTimeMs = System.currentTimeMillis();
            PreferenceUtils.putLong(Browser.getApplication(),
                    "open_screen_ad_show_time", adShowTimeMs);
            // Reads, increments and writes back a stored counter: a stored 5 becomes 6, and a
            // missing key counts as 0.
            int adShowCount = PreferenceUtils.getInt(Browser.getApplication(),
                    "open_screen_business_ad_count", 0);
            PreferenceUtils.putInt(Browser.getApplication(),
                    "open_screen_business_ad_count",
                    adShowCount + 1);

            if (controller.handler != null) {
                // Message 4 makes the skip label visible from the handler's queue.
                controller.handler.sendEmptyMessage(4);
            }
            StatsReporter
                    .reportKey(
                            new String[]{"kaiping_baoguang_business"});
            DeepLinkTjHelper.trackDeeplinkEvent(
                    "kaiping_baoguang_business");
            StatsReporter.reportKey(
                    new String[]{"kaiping_baoguang"});
        }

        @Override
        public void onAdTick(long millisUntilFinished) {
            LogUtils.debug(TAG, "" + millisUntilFinished);
            lastTimeMs = millisUntilFinished;
            lastTickTime = System.currentTimeMillis();
            if (controllerRef != null) {
                BusinessSplashController controller = controllerRef.get();
                if (controller != null && controller.skipView != null) {
                    // toSeconds truncates, so 2999 ms left shows as 2 seconds.
                    controller.skipView.setText(ResourceUtils.getFormattedString(Browser.getApplication(),
                            R.string.open_screen_time_jump,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    controller.skipView.setBackgroundResource(
                            R.drawable.module_ad_open_screen_btn_shape);
                }
            }
        }

        @Override
        public void onAdFail(String msg) {
            LogUtils.error(TAG, "" + msg);
            if (controllerRef == null) {
                return;
            }
            BusinessSplashController controller = controllerRef.get();

            if (controller != null && controller.handler != null) {
                controller.handler.sendEmptyMessageDelayed(2, 1000);
            }

        }

        @Override
        public void onAdDismissed() {
            LogUtils.debug(TAG, "onAdDismissed");
            if (!isAdClicked) {
                // Less time since the last tick than the countdown had left means an early
                // dismissal. A tick at 3000 ms left followed by dismissal 500 ms later gives 500 <
                // 3000, a skip. With no tick both values are 0, and the else branch reports
                // completed.
                if (System.currentTimeMillis() - lastTickTime < lastTimeMs) {
                    StatsReporter.reportKey(
                            new String[]{"kaiping_skip_business"});
                    StatsReporter.reportKey(new String[]{"kaiping_skip"});
                } else {
                    StatsReporter.reportKey(
                            new String[]{"kaiping_completed"});
                }
                BusinessSplashController controller = controllerRef.get();
                if (controller != null) {
                    controller.finishSplash(isAdClicked);
                }
            }
        }

        @Override
        public void onAdExposure() {
            LogUtils.debug(TAG, "onAdExposure");
        }
    }
}
