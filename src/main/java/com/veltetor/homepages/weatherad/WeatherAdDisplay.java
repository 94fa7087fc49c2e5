/*
 * Contract between WeatherAdManager and each ad display: bind supplies the parent, the container
 * and the data, then the other methods act on that container.
 */
package com.veltetor.homepages.weatherad;

import android.view.View;
import android.view.ViewGroup;

import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;

public interface WeatherAdDisplay {

    void bind(ViewGroup parent, View adView, WeatherADNetDataBean bean);

    /**
     * 广告是否显示在了天气栏目上
     */
    boolean isShown();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 直接从天气栏目中移除
     */
    void removeView();

}
