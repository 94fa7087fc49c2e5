/*
 * Shows a splash ad through SkyDexSplash over the open-screen layout, and ends the splash on skip,
 * countdown end, click or timeout. initViews attaches the layout, starts the SDK request and
 * schedules message 1 after 4200 ms. SplashCallback holds only a weak reference. It starts the
 * countdown and sets adShown when the ad appears, or schedules message 2 one second after a
 * failure. Either message finishes the splash only while no ad has been shown, and finishSplash
 * hides the view, clears pending messages and posts an OpenScreenEvent.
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
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.utils.CountdownTimer;
import com.veltetor.utils.eventmodel.OpenScreenEvent;
import com.tianqi2345.SkyDexSplash;
import com.tianqi2345.SkyDexSplashListenr;

import java.lang.ref.WeakReference;

public class BaiduOpenScreenAd extends HomepageControllerBase implements HandlerHelper.MessageCallback {

    /**
     * Messages sent through this handler are delivered to handlerMessage.
     */
    private Handler handler = new HandlerHelper.WeakHandler(this);

    BaiduOpenScreenAd() {
    }

    private int duration;
    /**
     * Set when the ad is presented and reset by finishSplash; while it is true, both timeout
     * messages do nothing.
     */
    private boolean adShown = false;
    private TextView skipView;
    private CountdownTimer countdown;

    @Override
    public void initViews() {
        if (activity == null) {
            return;
        }
        duration = OpenScreenAdManager.getInstance().getDuration();
        ImageView bgImageView = (ImageView) contentView.findViewById(R.id.open_screen_image);
        // Catching OutOfMemoryError lets the splash continue without its background image when
        // loading the drawable runs out of memory.
        try {
            bgImageView.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Having a click listener makes the image clickable, so taps on the background are
        // consumed here and do not reach views behind it.
        bgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        FrameLayout adContainer = (FrameLayout) contentView.findViewById(R.id.frame_open_screen_content);
        // The layout is added to the parent before the ad container is made visible and the SDK
        // request starts.
        attachView();
        adContainer.setVisibility(View.VISIBLE);

        skipView = (TextView) contentView.findViewById(R.id.open_screen_jump);
        // Hidden until onAdPresent makes it visible.
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSplash(false);
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
            }
        });
        String adId = ResourceUtils.getString(Browser.getApplication(),
                R.string.baidu_mob_ad_id);
        String adPlaceId = ResourceUtils.getString(Browser.getApplication(),
                R.string.baidu_splash_ad_place_id);
        new SkyDexSplash(activity, adContainer, new SplashCallback(this), adId, adPlaceId, true);
        // Message 1 is the overall timeout: if no ad has been presented 4200 ms from now, the
        // splash is finished.
        handler.sendEmptyMessageDelayed(1, 4200);

        // Created here but started only in onAdPresent, which also sets its finish listener.
        countdown = new CountdownTimer(duration, 1, skipView);
        StatsReporter.report(new String[]{});
        StatsReporter.report(new String[]{});
    }

    /**
     * The countdown is always cancelled. The remaining steps run only while showing, and once
     * hideView sets the layout to GONE, isShowing is false, so a repeated call no longer posts the
     * event.
     */
    private void finishSplash(boolean isFromClick) {
        if (countdown != null) {
            countdown.cancel();
        }
        if (isShowing()) {
            hideView();
            if (handler != null) {
                // Passing null removes every pending message, so neither timeout fires after the
                // splash has ended.
                handler.removeCallbacksAndMessages(null);
            }

            adShown = false;
            BusProvider.getInstance().post(new OpenScreenEvent(1003,
                    2002, isFromClick));
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Both messages have the same effect. Example: a failure reported at 500 ms sends message
        // 2 at 1500 ms, which ends the splash well before the 4200 ms timeout.
        switch (msg.what) {
            case 1:
                if (!adShown && isShowing()) {
                    finishSplash(false);
                    StatsReporter.report(new String[]{});
                }
                break;
            case 2:
                if (!adShown && isShowing()) {
                    finishSplash(false);
                    StatsReporter.report(new String[]{});
                }
                break;
        }
    }

    /**
     * 百度开屏广告回调
     */
    private static class SplashCallback implements SkyDexSplashListenr {
        final WeakReference<BaiduOpenScreenAd> adRef;

        SplashCallback(BaiduOpenScreenAd ad) {
            this.adRef = new WeakReference<>(ad);
        }

        @Override
        public void onAdPresent() {
            boolean isShown = adRef.get() != null && adRef.get().adShown;
            // Repeated presentation callbacks are ignored because adShown is already true, and so
            // are callbacks that arrive after the view is hidden.
            if (adRef.get() != null && !isShown && adRef.get().isShowing()) {
                adRef.get().countdown.start();
                adRef.get().countdown.setFinishListener(new CountdownTimer.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        dismissAd(false);
                    }
                });
                adRef.get().adShown = true;
                // Records the show time and raises the stored ad count by one; for example, 2
                // becomes 3.
                PreferenceUtils.putLong(Browser.getApplication(),
                        "open_screen_ad_show_time",
                        System.currentTimeMillis());
                int baiduCount = PreferenceUtils.getInt(Browser.getApplication(),
                        "open_screen_baidu_ad_count", 0);
                PreferenceUtils.putInt(Browser.getApplication(),
                        "open_screen_baidu_ad_count", baiduCount + 1);
                if (adRef.get().skipView != null) {
                    adRef.get().skipView.setVisibility(View.VISIBLE);
                }
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
            }
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdFailed(String arg0) {
            if (adRef.get() != null && adRef.get().handler != null) {
                // A failure does not end the splash at once; message 2 ends it one second later
                // unless an ad has been shown by then.
                adRef.get().handler.sendEmptyMessageDelayed(2, 1000);
            }
        }

        @Override
        public void onAdClick() {
            // A click ends the splash with isFromClick true, and that value is carried in the
            // posted OpenScreenEvent.
            dismissAd(true);
            if (adRef != null && adRef.get() != null && adRef.get().adShown) {
                if (adRef.get().isShowing()) {
                    StatsReporter.report(new String[]{});
                    StatsReporter.report(new String[]{});
                }
            }
        }

        private void dismissAd(boolean isFromClick) {
            // Does nothing when the controller has been collected or its view is no longer
            // showing.
            if (adRef.get() != null && adRef.get().isShowing()) {
                adRef.get().finishSplash(isFromClick);
            }
        }
    }


}
