package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.homepages.weatherad.WeatherAdManager;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** WeatherAdManager's choice of slot by ad type, the ad switch of the settings, and no ad at all. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAdRulesTest {
    @Test
    public void eachAdTypeTakesItsSlotAndTheSettingsSwitchOrNoAdLeavesThemEmpty() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        HomePageWeatherView card = (HomePageWeatherView) browser.findViewById(R.id.homepage_weather_ad).getParent();
        View image = card.findViewById(R.id.homepage_weather_ad);
        View sdk = card.findViewById(R.id.homepage_weather_business2345_ad_fl);
        WeatherAdManager ads = new WeatherAdManager();

        ads.updateAd(card, ad(2, "http://img.example/a.png", null));
        assertEquals(View.VISIBLE, sdk.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, sdk.getVisibility());

        ads.updateAd(card, ad(4, "http://img.example/b.png", null));
        assertEquals(View.VISIBLE, image.getVisibility());

        PreferenceUtils.putBoolean(browser, "recommend_operate_ad", false);
        ads.updateAd(card, ad(3, "http://img.example/c.png", null));
        assertEquals(View.GONE, image.getVisibility());
        ads.updateAd(card, ad(3, "http://img.example/c.png", "vip"));
        assertEquals(View.VISIBLE, image.getVisibility());

        ads.updateAd(card, null);
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.GONE, sdk.getVisibility());
    }

    private static WeatherADNetDataBean ad(int type, String img, String adType) {
        return JSON.parseObject("{\"stat\":1,\"adAccessTypes\":{\"weather\":{\"type\":" + type + "}},"
                + "\"weather\":{\"data\":{\"img\":\"" + img + "\",\"adtype\":\"" + adType + "\"}}}", WeatherADNetDataBean.class);
    }
}
