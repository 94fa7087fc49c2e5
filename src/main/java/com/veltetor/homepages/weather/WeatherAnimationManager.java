/*
 * Keeps the weather card's background animation. updateBackground stores it both in memory and in
 * the preference, and getBackground reads the preference lazily on first use. applyAnimation then
 * binds, plays or hides a LottieAnimationView from that background, and on binding posts a
 * WeatherEvent that says whether the background is dark. background and loaded are shared state
 * guarded by the instance lock.
 */
package com.veltetor.homepages.weather;

import android.text.TextUtils;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.model.NavSiteBean;
import com.veltetor.utils.eventmodel.WeatherEvent;

/**
 * 首页天气卡片的背景动画（Lottie），由网址导航接口下发并保存在偏好 home_weather_background 中
 */
public class WeatherAnimationManager {
    private static final String KEY_BACKGROUND = "home_weather_background";
    private static volatile WeatherAnimationManager instance;
    private NavSiteBean.BackGroundBean background;
    /**
     * True once background reflects the preference or a later update, so the stored value is
     * parsed at most once.
     */
    private boolean loaded;

    private WeatherAnimationManager() {
    }

    public static WeatherAnimationManager getInstance() {
        if (instance == null) {
            synchronized (WeatherAnimationManager.class) {
                if (instance == null) {
                    instance = new WeatherAnimationManager();
                }
            }
        }
        return instance;
    }

    public synchronized void updateBackground(NavSiteBean.BackGroundBean bean) {
        background = bean;
        // Setting loaded here stops a later getBackground from overwriting this value with the
        // stored one.
        loaded = true;
        // A bean without a url counts as none and removes the stored entry.
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            PreferenceUtils.remove(Browser.getApplication(), KEY_BACKGROUND);
        } else {
            PreferenceUtils.putString(Browser.getApplication(), KEY_BACKGROUND, JSON.toJSONString(bean));
        }
    }

    public synchronized void clearBackground() {
        updateBackground(null);
    }

    private synchronized NavSiteBean.BackGroundBean getBackground() {
        if (!loaded) {
            // loaded is set before parsing, so a corrupt stored value is not parsed again and
            // background stays null.
            loaded = true;
            String json = PreferenceUtils.getString(Browser.getApplication(), KEY_BACKGROUND, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    background = JSON.parseObject(json, NavSiteBean.BackGroundBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return background;
    }

    /**
     * Mode 1 binds the view to the saved background, 2 starts it playing, 3 replays it after a
     * mode change. Without a background the view is hidden.
     */
    public void applyAnimation(LottieAnimationView view, int mode) {
        if (view == null) {
            return;
        }
        NavSiteBean.BackGroundBean bean = getBackground();
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            view.cancelAnimation();
            view.setVisibility(View.GONE);
        } else if (mode == 1) {
            view.setVisibility(View.VISIBLE);
            view.setAnimationFromUrl(bean.url);
            // A repeat count of -1 makes the animation loop forever.
            view.setRepeatCount(-1);
        } else {
            view.setVisibility(View.VISIBLE);
            if (mode == 3) {
                view.setProgress(0f);
            }
            view.playAnimation();
        }
        // The event is posted for mode 1 even when the view was hidden, and then it carries false.
        if (mode == 1) {
            BusProvider.getInstance().post(new WeatherEvent(isDarkBackground()));
        }
    }

    /**
     * A dark background needs light text and a light status bar font.
     */
    public boolean isDarkBackground() {
        NavSiteBean.BackGroundBean bean = getBackground();
        return bean != null && !TextUtils.isEmpty(bean.url) && bean.isDark == 1;
    }
}
