/*
 * Checks the weather card's ad slot first through the server and then by calling WeatherAdManager
 * directly. The server answers the ad endpoint with type 3 and an image that it serves itself. The
 * test waits until the slot is shown and clickable, then taps the image and expects the jump url.
 * A second manager then calls updateAd on the same card, and each call checks which view the given
 * type, switch and adtype leave visible.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.alibaba.fastjson.JSON;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.homepages.weatherad.WeatherAdManager;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The weather card's ad slot (WeatherAdManager): an image ad from the server, shown and tapped; then
 * the slot each ad type takes, the settings' ad switch (a vip ad ignores it) and no ad at all.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAdTest {
    @Test
    public void theImageAdShowsAndOpensItsPageAndEachTypeTakesItsSlot() throws Exception {
        HomeServer server = new HomeServer();
        // The image url points at this same HomeServer, so the ad image is fetched from it.
        String img = server.server.url("/ads/sun.png").toString();
        server.answer("/ads/sun.png", png()).answer("/V30/weatherAd/index", "{\"stat\":1,"
                + "\"adAccessTypes\":{\"weather\":{\"type\":3}},\"weather\":{\"data\":{\"img\":\"" + img + "\","
                + "\"jump\":{\"type\":2001,\"loginStatus\":2,\"url\":\"http://sunny.example/\"}}}}");
        try {
            BrowserActivity browser = AppDriver.startBrowser();
            final View slot = browser.findViewById(R.id.homepage_weather_ad);
            final View image = browser.findViewById(R.id.homepage_weather_ad_iv);
            // The test waits for both a shown slot and a click listener, since the image may show
            // before the tap target is set.
            assertTrue(HomeServer.await(() -> slot.isShown() && image.hasOnClickListeners()));
            // For an image ad, the SDK frame stays gone.
            assertEquals(View.GONE, browser.findViewById(R.id.homepage_weather_business2345_ad_fl).getVisibility());

            image.performClick();
            Intent opened = shadowOf(AppDriver.app()).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("http://sunny.example/", opened.getStringExtra("url"));

            HomePageWeatherView card = (HomePageWeatherView) slot.getParent();
            View sdk = card.findViewById(R.id.homepage_weather_business2345_ad_fl);
            // A new manager drives the existing card directly, without the server.
            WeatherAdManager ads = new WeatherAdManager();
            ads.updateAd(card, ad(2, null));
            // Type 2 shows the SDK frame at once, and once queued main-thread work has run the
            // frame is gone again.
            assertEquals(View.VISIBLE, sdk.getVisibility());
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, sdk.getVisibility());
            // Turns the settings' ad switch off for the calls that follow.
            PreferenceUtils.putBoolean(browser, "recommend_operate_ad", false);
            ads.updateAd(card, ad(3, null));
            assertEquals(View.GONE, slot.getVisibility());
            // With the switch still off, a vip adtype shows the slot anyway.
            ads.updateAd(card, ad(3, "vip"));
            assertEquals(View.VISIBLE, slot.getVisibility());
            // Null data hides the slot.
            ads.updateAd(card, null);
            assertEquals(View.GONE, slot.getVisibility());
        } finally {
            server.stop();
        }
    }

    private static WeatherADNetDataBean ad(int type, String adType) {
        // A null adType is joined into the text as "null" in quotes, so adtype is the string null
        // and not a JSON null.
        return JSON.parseObject("{\"stat\":1,\"adAccessTypes\":{\"weather\":{\"type\":" + type + "}},"
                + "\"weather\":{\"data\":{\"img\":\"http://img.example/a.png\",\"adtype\":\"" + adType + "\"}}}",
                WeatherADNetDataBean.class);
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes a 4 by 2 ARGB bitmap as PNG; PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
