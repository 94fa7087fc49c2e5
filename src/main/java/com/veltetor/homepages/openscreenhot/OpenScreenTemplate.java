/*
 * Runs one splash ad on a hot start. initViews shows a still background, asks the SkyDexSplash SDK
 * to fill the ad container and arms a 4.2 s timeout. The SDK callbacks then start the countdown
 * and show the skip button, or the timeout and failure messages close the page. Skip, click,
 * countdown end, timeout and failure all end in finishAd, which cancels the countdown, drops
 * pending messages and finishes the activity. adShown and finished are shared with the callback so
 * that late SDK calls can't restart a closed page.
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
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.homepages.openscreen.HomepageControllerBase;
import com.veltetor.utils.CountdownTimer;
import com.tianqi2345.SkyDexSplash;
import com.tianqi2345.SkyDexSplashListenr;

import java.lang.ref.WeakReference;

/**
 * 热启动百度开屏：加载百度开屏广告，展示 getAdDuration 秒后关闭页面。统计和事件由子类的钩子完成：
 * sendShowEvent 在开始时、recordShowTime 和 reportExposure 在广告展示时、onAdPresented 在关闭时调用。
 */
public abstract class OpenScreenTemplate extends HomepageControllerBase implements HandlerHelper.MessageCallback {
    /**
     * Messages posted to this handler are delivered to handlerMessage.
     */
    private final Handler handler = new HandlerHelper.WeakHandler(this);
    /**
     * Set when the SDK first presents the ad; after that the timeout and no-ad messages are
     * ignored and clicks are honoured.
     */
    private boolean adShown;
    /**
     * Set by finishAd so that a late onAdPresent can't start the countdown on a closing page.
     */
    private boolean finished;
    private TextView skipView;
    private CountdownTimer countdown;

    @Override
    public void initViews() {
        // Without an activity nothing is set up, so neither the ad request nor the timeout starts.
        if (activity == null) {
            return;
        }
        sendShowEvent();
        ImageView background = (ImageView) contentView.findViewById(R.id.open_screen_image);
        // The full-screen placeholder is large; an OutOfMemoryError while loading it leaves the
        // background empty instead of crashing the splash.
        try {
            background.setBackgroundResource(R.drawable.startpage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The empty listener makes the background clickable, so it consumes taps.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        FrameLayout adContainer = (FrameLayout) contentView.findViewById(R.id.frame_open_screen_content);
        attachView();
        adContainer.setVisibility(View.VISIBLE);

        skipView = (TextView) contentView.findViewById(R.id.open_screen_jump);
        // The skip button stays hidden until the ad is presented.
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip();
                finishAd();
            }
        });
        // The countdown is created now but started only in onAdPresent, where its finish listener
        // is also attached.
        countdown = new CountdownTimer(getAdDuration(), 1, skipView);
        String adId = ResourceUtils.getString(Browser.getApplication(), R.string.baidu_mob_ad_id);
        String adPlaceId = ResourceUtils.getString(Browser.getApplication(), R.string.baidu_splash_ad_place_id);
        // The SDK reports through SplashCallback, which holds this template through a
        // WeakReference, so a pending callback does not keep the template reachable.
        new SkyDexSplash(activity, adContainer, new SplashCallback(this), adId, adPlaceId, true);
        // Message 1 fires after 4200 ms; if no ad has been presented by then, handlerMessage
        // closes the page.
        handler.sendEmptyMessageDelayed(1, 4200);
        reportRequest();
    }

    /**
     * 1: no ad shown within 4.2 s; 2: the SDK reported no ad.
     */
    @Override
    public void handlerMessage(Message msg) {
        // Once an ad is presented, only the countdown, a skip or a click decides when to close, so
        // both messages are dropped.
        if (adShown || !isShowing()) {
            return;
        }
        if (msg.what == 1) {
            reportTimeout();
            finishAd();
        } else if (msg.what == 2) {
            finishAd();
        }
    }

    /**
     * The closing steps run only while isShowing() is true, and removing all pending messages
     * stops a queued timeout or failure message from calling this again.
     */
    private void finishAd() {
        if (countdown != null) {
            countdown.cancel();
        }
        if (isShowing()) {
            handler.removeCallbacksAndMessages(null);
            adShown = false;
            finished = true;
            onAdPresented();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    protected abstract int getAdDuration();
    protected abstract void recordShowTime();
    protected abstract void sendShowEvent();
    protected abstract void reportClick();
    protected abstract void onAdPresented();
    protected abstract void reportExposure();
    protected abstract void reportRequest();
    protected abstract void reportSkip();
    protected abstract void reportFailure();
    protected abstract void reportTimeout();

    private static class SplashCallback implements SkyDexSplashListenr {
        private final WeakReference<OpenScreenTemplate> templateRef;

        SplashCallback(OpenScreenTemplate template) {
            templateRef = new WeakReference<>(template);
        }

        @Override
        public void onAdPresent() {
            final OpenScreenTemplate template = templateRef.get();
            // Only the first presentation before finishing starts the countdown; repeated or late
            // reports are ignored.
            if (template == null || template.adShown || template.finished) {
                return;
            }
            template.adShown = true;
            // When the countdown ends, the page closes the same way a skip closes it, but without
            // reportSkip.
            template.countdown.setFinishListener(new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    template.finishAd();
                }
            });
            template.countdown.start();
            template.skipView.setVisibility(View.VISIBLE);
            template.recordShowTime();
            template.reportExposure();
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdFailed(String msg) {
            OpenScreenTemplate template = templateRef.get();
            if (template != null) {
                template.reportFailure();
                // The failure is reported at once, but the page closes 1 s later through message
                // 2, and only if no ad has been shown by then.
                template.handler.sendEmptyMessageDelayed(2, 1000);
            }
        }

        @Override
        public void onAdClick() {
            OpenScreenTemplate template = templateRef.get();
            // Clicks before presentation are ignored; a click on a shown ad is reported and closes
            // the page.
            if (template != null && template.adShown) {
                template.reportClick();
                template.finishAd();
            }
        }
    }
}
