/*
 * Takes a city-change string from page script and rebroadcasts it inside the app. The
 * script-facing method only posts the raw value to a main-looper handler. That handler parses it
 * and, when the parsed bean has a non-empty city id, sends a local broadcast carrying the bean
 * under the fixed action.
 */
package com.veltetor.homepages.weather;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.veltetor.Browser;
import com.veltetor.base.model.INoProGuard;

/**
 * 天气js接口
 */
public class WeatherBridgeForWebView implements INoProGuard {
    public static final String weatherBridgeName = "weatherBridge";//js接口名称
    public static final String action_weather_changecity = "com.veltetor.Weather.CHANGE_CITY";//广播标记

    /**
     * 网页切换城市时把数据传递到native层
     *
     * @param value
     */
    @JavascriptInterface
    public void changeCity(String value) {
        // JavaScript interface methods run on a WebView background thread, so the value is handed
        // to the handler as message 0 instead of being processed here.
        weatherBridgeHandler.sendMessage(weatherBridgeHandler.obtainMessage(0, value));
    }

    private Handler weatherBridgeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Null or empty strings are dropped before parsing, and a bean without a city id is
            // dropped too, so every broadcast carries a non-empty cityId.
            if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                ChangeCityBean bean = ChangeCityBean.parse((String) msg.obj);
                if (bean != null && !TextUtils.isEmpty(bean.cityId)) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Browser.getApplication());
                    Intent intent = new Intent(action_weather_changecity);
                    intent.putExtra("ChangeCityBean", bean);
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        }
    };

}
