/*
 * Shows a splash ad through the imported SplashAD class. initViews draws the background, reveals
 * the ad container and starts a fetch with a 4000 ms delay that shows the ad straight into the
 * container, using the skip label as its skip view. A nested listener holds the controller weakly.
 * When an ad is presented it sets adShown, records the show time and a stored count, and reveals
 * the skip label, while tick callbacks refresh the countdown text. Click and dismissal close the
 * splash through finishSplash, and the no-ad path does so after a one-second DismissRunnable;
 * finishSplash hides the view and posts an OpenScreenEvent.
 */
package com.veltetor.homepages.openscreen;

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
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.utils.eventmodel.OpenScreenEvent;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * @desc : 广点通开屏事件
 */
public class GdtSplashController extends HomepageControllerBase
        implements HandlerHelper.MessageCallback {
    private boolean adShown;
    /**
     * Created with the controller, so it already exists when the listener calls back.
     */
    private Handler handler = new HandlerHelper.WeakHandler(this);
    private int adMode;
    private TextView skipView;

    GdtSplashController() {
    }

    @Override
    public void initViews() {
        // Without an activity no ad request can be made, so nothing is shown.
        if (activity == null) {
            return;
        }

        adShown = false;

        adMode = OpenScreenAdManager.getInstance().getDuration();

        ImageView bg = contentView.findViewById(R.id.open_screen_image);
        try {
            // Catching OutOfMemoryError from the large drawable keeps the splash running without a
            // background.
            bg.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The empty listener makes the background consume taps meant for views beneath it.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the background
            }
        });
        FrameLayout adContainer = contentView.findViewById(R.id.frame_open_screen_content);
        adContainer.setVisibility(View.VISIBLE);
        skipView = contentView.findViewById(R.id.open_screen_jump);
        attachView();

        // App and placement ids come from string resources and are passed unchanged to the SDK.
        final String appId = ResourceUtils.getString(Browser.getApplication(),
                R.string.guang_dian_tong_ad_id);
        final String posId = ResourceUtils.getString(Browser.getApplication(),
                R.string.guang_dian_tong_splash_ad_place_id);

        loadSplashAd(activity, adContainer, skipView, appId, posId,
                new GdtSplashListener(this), 4000);

        StatsReporter.report(new String[]{});
        StatsReporter.report(new String[]{});
    }

    private void loadSplashAd(Activity activity, ViewGroup adContainer,
                              View skipContainer, String appId, String posId,
                              SplashADListener adListener, int fetchDelay) {

        // fetchDelay is the 4000 ms passed from initViews; fetchAndShowIn both loads the ad and
        // displays it in the container.
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId,
                adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    private void finishSplash(boolean isClick) {
        // The isShowing guard makes a call while the splash is not showing do nothing.
        if (isShowing()) {
            hideView();
            adShown = false;
            BusProvider.getInstance().post(new OpenScreenEvent(
                    1003,
                    2004, isClick));
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // Message 3 ends the splash only if no ad has been presented.
                if (isShowing() && !adShown) {
                    finishSplash(false);
                    StatsReporter.report(new String[]{});
                }
                break;
            default:
                break;
        }
    }

    private static class GdtSplashListener
            implements SplashADListener {
        private WeakReference<GdtSplashController> controllerRef;
        /**
         * Whole seconds left at the last tick, truncated by toSeconds; stays 0 if no tick arrived.
         */
        private long lastTime;
        /**
         * Set on click so the later dismiss callback skips its reporting and its close.
         */
        private boolean mIsClick;

        GdtSplashListener(GdtSplashController controller) {
            controllerRef = new WeakReference<>(controller);
            lastTime = 0;
            mIsClick = false;
        }

        @Override
        public void onADDismissed() {
            if (!mIsClick) {
                // Seconds still remaining means the ad was dismissed before its countdown ended.
                // Less than one second left (for example 800 ms, which truncates to 0) counts as
                // completed.
                if (lastTime > 0) {
                    StatsReporter.report(new String[]{});
                    StatsReporter.report(new String[]{});

                } else {
                    StatsReporter.reportKey(new String[]{"kaiping_completed"});
                }
                closeIfShowing(mIsClick);
            }
        }

        @Override
        public void onADPresent() {
            StatsReporter.report(new String[]{});
            StatsReporter.report(new String[]{});
            StatsReporter.report(new String[]{});
            if (controllerRef != null && controllerRef.get() != null) {
                GdtSplashController controller = controllerRef.get();
                controller.adShown = true;

                long adShowTimeMs = System.currentTimeMillis();
                PreferenceUtils.putLong(Browser.getApplication(),
                        "open_screen_ad_show_time", adShowTimeMs);
                int adShowCount = PreferenceUtils.getInt(Browser.getApplication(),
                        "open_screen_gdt_ad_count", 0);
                PreferenceUtils.putInt(Browser.getApplication(),
                        "open_screen_gdt_ad_count", adShowCount + 1);

                // The skip label becomes visible only once an ad is actually present.
                controller.skipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onADClicked() {
            mIsClick = true;

            // closeIfShowing is still called when the controller is gone or hidden, and then it
            // does nothing.
            if (controllerRef == null || controllerRef.get() == null
                    || !controllerRef.get().isShowing()) {
                closeIfShowing(mIsClick);
                return;
            }

            // Click reporting happens only for an ad that was presented.
            if (controllerRef.get().adShown) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
            }

            closeIfShowing(mIsClick);
        }

        @Override
        public void onNoAD(AdError adError) {
            if (controllerRef.get() == null) {
                return;
            }

            // One specific error code is reported separately from all other failures, including a
            // null error.
            if (adError != null && adError.getErrorCode() == 4011) {
                StatsReporter.report(new String[]{});
            } else {
                StatsReporter.report(new String[]{});
            }
            if (controllerRef.get().handler != null) {
                // Closing waits one second through DismissRunnable, which checks again that the
                // splash is still showing.
                controllerRef.get().handler.postDelayed(
                        new DismissRunnable(controllerRef.get()), 1000);
            }
        }

        @Override
        public void onADTick(long l) {
            lastTime = TimeUnit.MILLISECONDS.toSeconds(l);
            if (controllerRef != null) {
                GdtSplashController controller = controllerRef.get();
                if (controller != null && controller.skipView != null) {
                    controller.skipView.setText(ResourceUtils.getFormattedString(Browser.getApplication(),
                            R.string.open_screen_time_jump, lastTime));
                    controller.skipView.setBackgroundResource(
                            R.drawable.module_ad_open_screen_btn_shape);
                }
            }
        }

        @Override
        public void onADExposure() {
            StatsReporter.report(new String[]{});
        }

        /**
         * Shared close path for click and dismissal; does nothing if the controller has been
         * collected or is no longer showing.
         */
        private void closeIfShowing(boolean isClick) {
            if (controllerRef.get() == null) {
                return;
            }
            if (controllerRef.get().isShowing()) {
                controllerRef.get().finishSplash(isClick);
            }
        }
    }

    /**
     * Holds the controller weakly so a pending one-second post does not keep it alive; run ends
     * the splash as a non-click exit only while it is still showing.
     */
    public static class DismissRunnable implements Runnable {

        WeakReference<GdtSplashController> controllerRef;

        DismissRunnable(GdtSplashController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (controllerRef.get() != null && controllerRef.get().isShowing()) {
                controllerRef.get().finishSplash(false);
            }
        }
    }
}
