/*
 * Picks and drives one WeatherAdDisplay for the home page weather view. updateAd stores the view
 * and reads the ad type from the bean. applyAdType hides the current display when the type
 * differs, and createStrategy reuses the current display if its class already matches the type or
 * builds a new one. bind then gets the container for that type. A missing bean, an unknown type,
 * or the preference switched off for types 2 and 4 leads to hideAdContainers on the weather view
 * instead.
 */
package com.veltetor.homepages.weatherad;

import android.view.View;
import android.view.ViewGroup;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;

public class WeatherAdManager {

    private WeatherAdDisplay strategy;
    private HomePageWeatherView weatherView;
    
    public void updateAd(HomePageWeatherView weatherView, WeatherADNetDataBean bean){
        if(weatherView == null)
            return;

        this.weatherView = weatherView;
        if(bean == null || bean.adAccessTypes == null || bean.adAccessTypes.weather == null){
            hideAdArea();
            return;
        }

        applyAdType(bean.adAccessTypes.weather.type, bean);
    }

    private void applyAdType(int adWeatherType, WeatherADNetDataBean bean) {
        if (isTypeChanged(adWeatherType)) {
            hideCurrent();
        }

        // Assigned even when createStrategy returns null, so after an unknown type or a disabled
        // preference the manager holds no display and the next update starts fresh.
        this.strategy = createStrategy(adWeatherType);
        if (strategy != null) {
            strategy.bind(getWeatherView(), getContainer(adWeatherType), bean);
        } else {
            hideAdArea();
        }
    }

    private WeatherAdDisplay createStrategy(int adWeatherType) {
        WeatherAdDisplay strategy = null;
        if(adWeatherType == 2){
            if(!PreferenceUtils.getBoolean(Browser.getApplication(), "recommend_operate_ad", true))
                return null;

            if (!(this.strategy instanceof MobileSdkWeatherAd)) {
                // Only for type 2 is the old display's view removed from its parent before a new
                // one is made; for types 3 and 4 the old view is only hidden by hideCurrent.
                removeCurrentAd();
                strategy = new MobileSdkWeatherAd();
            }else{
                strategy = this.strategy;
            }
        }else if(adWeatherType == 4){
            if(!PreferenceUtils.getBoolean(Browser.getApplication(), "recommend_operate_ad", true))
                return null;

            strategy = !(this.strategy instanceof OperationWeatherAd) ? new OperationWeatherAd() : this.strategy;
        }else if(adWeatherType == 3){
            strategy = !(this.strategy instanceof ImageWeatherAd) ? new ImageWeatherAd() : this.strategy;
        }
        return strategy;
    }

    private void removeCurrentAd() {
        if(strategy != null)
            strategy.removeView();
    }

    /**
     * 当前展示的广告类型与要求展示的广告类型是否不一致, 不一致时需要完全替换
     */
    private boolean isTypeChanged(int adWeatherType) {
        // With no current display there is nothing to replace; unknown types also leave the result
        // false.
        if (strategy == null) {
            return false;
        }

        boolean isTypeChanged = false;
        if (adWeatherType == 3) {
            isTypeChanged = !(strategy instanceof ImageWeatherAd);
        } else if (adWeatherType == 2) {
            isTypeChanged = !(strategy instanceof MobileSdkWeatherAd);
        } else if (adWeatherType == 4) {
            isTypeChanged = !(strategy instanceof OperationWeatherAd);
        }

        return isTypeChanged;
    }

    /**
     * Type 2 gets the SDK container, and types 3 and 4 share the operation container; any other
     * type gets null.
     */
    private View getContainer(int adWeatherType) {
        if(weatherView == null)
            return null;

        View container = null;
        if (adWeatherType == 2) {
            container = weatherView.getMobileSdkAdContainer();
        }else if(adWeatherType == 3 || adWeatherType == 4){
            container = weatherView.getOperationAdContainer();
        }
        
        return container;
    }

    private ViewGroup getWeatherView() {
        return weatherView;
    }
    
    /**
     * Hides only a display whose view is visible, so its view stays attached for later reuse.
     */
    private void hideCurrent(){
        if(strategy != null && strategy.isShown())
            strategy.hide();
    }
    
    private void hideAdArea(){
        if(weatherView != null){
            weatherView.hideAdContainers();
        }
    }
}
