/*
 * Serves one weather record and waits until the card shows its area. The test then checks the
 * temperature, the weather text, the air label and the sign, and that the error view is hidden.
 * Finally it taps the card and expects the forecast page built from the record's pinyin and id in
 * the current tab.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.tab.TabController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest {
    /**
     * The temperature is -3 and the aqi is 120, with locationState 1 and a day1 weather text.
     */
    private static final String WEATHER = "{\"id\":\"101020100\",\"city\":\"Shanghai\",\"pinyin\":\"shanghai\","
            + "\"temp\":\"-3\",\"aqi\":\"120\",\"locationState\":1,\"day1\":{\"weather\":\"Light snow\"}}";

    @Test
    public void theWeatherCardShowsTheLocatedCityAndOpensItsForecastPage() throws Exception {
        HomeServer server = new HomeServer().answer("/api/getWeatherInfo.php", WEATHER);
        try {
            final BrowserActivity browser = AppDriver.startBrowser();
            // The assertions expect "Shanghai" to be shortened to "Shan" here and "Light snow" to
            // "Light" below.
            assertTrue(HomeServer.await(() -> text(browser, R.id.homepage_weather_area).equals("Shan")));
            assertEquals("-3", text(browser, R.id.temper_tv));
            assertEquals("Light", text(browser, R.id.homepage_weather_detail));
            // The test expects an aqi of 120 to map to the slightly polluted label.
            assertEquals(browser.getString(R.string.weather_air_slightly_polluted), text(browser, R.id.homepage_weather_air));
            // The temperature sign is expected to be visible for this negative temperature.
            assertEquals(View.VISIBLE, browser.findViewById(R.id.temper_sign).getVisibility());
            assertEquals(View.GONE, browser.findViewById(R.id.rel_weather_error).getVisibility());

            browser.findViewById(R.id.weather_detail_layout).performClick();
            ShadowLooper.idleMainLooper();
            TabController tabs = ServiceRegistry.getInstance()
                    .getService("BrowserActivity_webview_controller", TabController.class);
            // The url joins the record's pinyin and id, giving shanghai-101020100.htm.
            assertEquals("http://m.weather.example/shanghai-101020100.htm", tabs.getCurrentUrl());
        } finally {
            server.stop();
        }
    }

    private static String text(BrowserActivity browser, int id) {
        // Casts to TextView, so an id of any other kind of view fails with ClassCastException.
        return ((TextView) browser.findViewById(id)).getText().toString();
    }
}
