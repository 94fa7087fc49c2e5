/*
 * Loads, caches and displays the home-page weather and its ad, and reacts to city changes. Network
 * replies arrive through two static callbacks that hold the manager weakly. Background cache reads
 * post to a main-looper handler by message code: 0 shows a weather, 3 shows the static ad, and 5
 * shows the error view unless a weather with a positive update time is held. The weather, the ad
 * and the chosen city id are stored in preferences under separate keys, so refresh can show cached
 * data before loadSavedCity or a city change starts a request.
 */
package com.veltetor.homepages.weather;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.network.http.HttpClient;
import com.network.http.callback.JsonCallback;
import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.epermission.PermissionState;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;
import com.veltetor.utils.ApiClient;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;

public class WeatherManager implements View.OnClickListener {
    private FragmentActivity activity;
    private HomePageWeatherView view;
    private Weather weather;//天气实体类
    /**
     * Static and shared by all instances; the constructor clears it, the ad callback and
     * loadCachedAd overwrite it, and message 3 shows whatever it holds at that moment.
     */
    public static WeatherADNetDataBean adData;//广告实体类
    /**
     * Set only by loadSavedCity; loadAdData sends it with the ad request, so it is empty or null
     * until loadSavedCity has run.
     */
    String cityId = "";
    /**
     * Main-looper handler, so results from background cache reads and the offline check reach the
     * view on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://天气：显示天气
                    if (view != null) {
                        if (msg.obj != null && msg.obj instanceof Weather) {
                            // Keeping the shown weather lets later error checks (message 5) and
                            // detail clicks use the cached value.
                            weather = (Weather) msg.obj;
                            view.showWeather(weather);
                        }
                    }
                    break;
                case 1:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String cityId = (String) msg.obj;
                        requestWeather(cityId);
                    }
                    break;
                case 3://广告：显示广告
                    if (view != null) {
                        view.showWeatherAd(adData);
                    }
                    break;
                case 5://如果有数据则显示，否则显示错误布局
                    // The error layout appears only when nothing valid is held: a weather with
                    // updateTime 5 stays on screen after a failure, while a null weather or
                    // updateTime 0 switches to the error view.
                    boolean item = weather != null && weather.updateTime > 0;
                    if (view != null && !item) {
                        view.showError();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化天气组件
     *
     * @param activity
     */
    public WeatherManager(FragmentActivity activity, HomePageWeatherView view) {
        this.activity = activity;
        this.view = view;
        // Clears the static ad left by a previous instance so message 3 cannot show an old ad
        // before a new one is read or fetched.
        adData = null;
    }

    //加载天气
    public void requestWeatherFromServer(AbsCallback weatherCallback, String cityId) {
        HttpParams params = new HttpParams("timestamp", "" + System.currentTimeMillis());
        String url = null;
        // An empty id selects the location-based endpoint with an extra source parameter and is
        // counted as a location request; a non-empty id is URL-encoded into a per-city path, so "a
        // b" becomes "a%20b".
        if (TextUtils.isEmpty(cityId)) {
            params.put("from", "browserApp");
            url = "http://weather.example/api/getWeatherInfo.php";
            StatsReporter.onEvent("weather_locationrequest");
        } else {
            url = String.format("http://weather.example/t/tq_common_json/%s.json", Uri.encode(cityId));
            StatsReporter.onEvent("weather_cityrequest");
        }
        HttpClient.request(url, params, weatherCallback);
    }

    //从本地加载缓存的天气和广告
    public void refresh() {
        // Both reads run on the background executor and reach the view through messages 0 and 3,
        // so refresh returns before anything is shown.
        loadCachedWeather();
        loadCachedAd();
    }

    /**
     * 加载保存的城市的天气
     */
    public void loadSavedCity() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
        // A missing key yields null, which is handled like an empty id and starts the
        // location-based request.
        cityId = sharedPreferences.getString("CityId", null);
        if (TextUtils.isEmpty(cityId)) {
            requestWeather("");
        } else {
            requestWeather(cityId);
        }
    }

    /**
     * 从本地加载缓存天气
     */
    public void loadCachedWeather() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Weather result = readCachedWeather();
                // Only a weather with a positive updateTime is posted; that time is stamped when a
                // successful reply is handled.
                if (result != null && result.updateTime > 0 && handler != null) {
                    handler.obtainMessage(0, result).sendToTarget();
                }
            }
        });
    }

    //从本地读取缓存的天气
    public Weather readCachedWeather() {
        // Returns null when nothing is stored or parsing fails; the final Throwable catch covers
        // any error, so nothing thrown while reading or parsing reaches the caller.
        Weather result = null;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication());
            String weatherContent_str = sharedPreferences.getString("weatherContent", null);
            if (!TextUtils.isEmpty(weatherContent_str)) {
                result = JSON.parseObject(weatherContent_str, Weather.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError ee) {
            ee.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public void saveWeather(final Weather weather) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the background executor; if serialising throws, nothing is written
                    // and the failure is only printed.
                    String weatherContent_str = JSON.toJSON(weather).toString();
                        PreferenceUtils.putString(Browser.getApplication(), "weatherContent", weatherContent_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据城市加载天气
     */
    public void requestWeather(String cityId) {
        // When offline no request is made, and message 5 shows the error view only if no valid
        // weather is held.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)) {
            if (null != handler) {
                handler.sendEmptyMessage(5);
            }
            return;
        }
        // The callback keeps the requested id so the reply can be counted as a city request or a
        // location request.
        WeatherCallback weatherCallback = new WeatherCallback(this, cityId);
        requestWeatherFromServer(weatherCallback, cityId);
    }

    static class WeatherCallback extends JsonCallback<Weather> {
        /**
         * Weak so a pending request does not keep the manager, its activity and its view
         * reachable; once the manager is collected, replies are ignored.
         */
        WeakReference<WeatherManager> managerRef;
        private String cityId;

        public WeatherCallback(WeatherManager manager, String cityId) {
            this.managerRef = new WeakReference<>(manager);
            this.cityId = cityId;
        }

        @Override
        public void onSuccess(Response<Weather> response) {
            super.onSuccess(response);
            Weather weather = response.body();
            if (weather != null && managerRef != null && managerRef.get() != null) {
                WeatherManager manager = managerRef.get();
                // City-request counters are recorded only when a city id was given; locationState
                // 0, 1 and 2 each map to one counter, and any other value to none.
                if(!TextUtils.isEmpty(cityId)) {
                    switch (weather.locationState) {
                        case 0:
                            StatsReporter.onEvent("weather_cityrequest_null");
                            break;
                        case 1:
                            StatsReporter.onEvent("weather_cityrequest_success");
                            break;
                        case 2:
                            StatsReporter.onEvent("weather_cityrequest_fail");
                            break;
                    }
                }
                // For state 0 or 1, updateTime is stamped in seconds (1700000000123 ms becomes
                // 1700000000), then the weather is kept, shown and cached, which makes it valid
                // for later cache loads and error checks.
                if (weather.locationState == 0 || weather.locationState == 1) {//这里包含cityId为null  或者 定位成功情况
                    if(weather.locationState == 1) {
                        StatsReporter.onEvent("weather_locationrequest_success");
                    }
                    weather.updateTime = System.currentTimeMillis() / 1000;
                    manager.weather = weather;
                    if (manager.view != null) {
                        manager.view.showWeather(weather);
                    }
                    manager.saveWeather(weather);
                } else if (weather.locationState == 2) {//定位失败则按本地缓存天气的城市重新请求
                    StatsReporter.onEvent("weather_locationrequest_fail");
                    Weather localWeather = manager.readCachedWeather();
                    if (localWeather != null && !TextUtils.isEmpty(localWeather.id)) {
                        manager.requestWeather(localWeather.id);
                    } else {
                        if(manager.handler != null) {
                            manager.handler.sendEmptyMessage(5);
                        }
                    }
                } else {
                    // Any other locationState falls back to message 5.
                    if(manager.handler != null) {
                        manager.handler.sendEmptyMessage(5);
                    }
                }
            }
        }

        @Override
        public void onError(Response<Weather> response) {
            super.onError(response);
            // On a network error only message 5 is sent, so a weather already shown stays and an
            // empty view switches to the error layout.
            if (managerRef != null && managerRef.get() != null && managerRef.get().handler != null) {
                managerRef.get().handler.sendEmptyMessage(5);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the detail layout is handled; the page opened depends on whether the view shows
        // weather or the error layout.
        if (v.getId() == R.id.weather_detail_layout) {
            String url = null;
            StatsReporter.onClickEvent();
            HomePageListener clickListener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
            if (this.view != null && this.view.isWeatherShowing()) {
                // Falls back to the generic page unless both id and pinyin are present; with both,
                // each is URL-encoded into the detail path.
                if (weather == null || TextUtils.isEmpty(weather.id) || TextUtils.isEmpty(weather.pinyin)) {
                    url = "http://m.weather.example?browser";
                } else {
                    url = String.format("http://m.weather.example/%s-%s.htm", Uri.encode(weather.pinyin), Uri.encode(weather.id));
                }
                if (clickListener != null) {
                    // The URL is passed to the home-page listener taken from the service registry;
                    // if none is registered, no page is opened.
                    clickListener.onItemChanged(url, 0);
                }
            } else if (this.view != null && this.view.isErrorShowing()) {
                if (clickListener != null) {
                    clickListener.onItemChanged("http://m.weather.example/navigation/", 0);
                }
            }
            // The permission request runs on every detail click, whether or not a page was opened.
            PermissionState.requestPermission(activity, true);
        }
    }

    /**
     * 处理网页回调的城市切换
     */
    public void onCityChanged(ChangeCityBean bean) {
        // A non-empty id starts a request at once. The stored id decides what the next
        // loadSavedCity asks for: "yes" stores an empty id so location is used, otherwise a
        // non-empty id is stored. A "yes" bean without an id clears the saved id and makes no
        // request.
        if (bean != null) {
            //请求新的天气
            if (!TextUtils.isEmpty(bean.cityId)) {
                requestWeather(bean.cityId);
            }

            //网页回调的是定位城市，则清空保存的城市ID，否则则保存网页传递回来的城市ID
            if ("yes".equals(bean.fromLocation)) {
                saveCityId("");
            } else if (!TextUtils.isEmpty(bean.cityId)) {
                saveCityId(bean.cityId);
            }
        }
    }

    /**
     * 保存回调的城市ID，作为下次首页加载天气的城市ID
     */
    public void saveCityId(String cityId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication().getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CityId", cityId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following loadSavedCity already reads the new id.
        editor.apply();
    }

    /**
     * 请求广告
     */
    public void loadAdData() {
        // The reply is handled by WeatherAdCallback, which shows and caches the ad.
        ApiClient.requestWeather(false, cityId, new WeatherAdCallback(this));
    }

    /**
     * 保存广告
     */
    public void saveWeatherAd(final WeatherADNetDataBean bean) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object o = JSON.toJSON(bean);
                    // If toJSON gives null, an empty string is stored, which readCachedWeatherAd
                    // reads back as no ad.
                    String weatherContent_str = o != null ? o.toString() : "";
                        PreferenceUtils.putString(Browser.getApplication(), "weather_ad_data", weatherContent_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //读取缓存的广告
    public WeatherADNetDataBean readCachedWeatherAd(){
        WeatherADNetDataBean bean = null;
        // Returns null when nothing is stored or parsing throws an Exception or NoSuchFieldError;
        // only those two are caught here.
        String adContent_str = PreferenceUtils.getString(Browser.getApplication(), "weather_ad_data", null);
        if (!TextUtils.isEmpty(adContent_str)) {
            try {
                bean = JSON.parseObject(adContent_str, WeatherADNetDataBean.class);
            }catch (Exception e){
                e.printStackTrace();
            }catch (NoSuchFieldError ee){
                ee.printStackTrace();
            }
        }
        return bean;
    }

    static class WeatherAdCallback extends JsonCallback<WeatherADNetDataBean> {
        WeakReference<WeatherManager> managerRef;

        public WeatherAdCallback(WeatherManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onSuccess(Response<WeatherADNetDataBean> response) {
            super.onSuccess(response);
            WeatherADNetDataBean bean = response.body();
            // stat 0 counts as no ad: the static field, the view and the cache all receive null,
            // which clears any earlier ad.
            if (bean != null && bean.stat == 0)//stat为0则置空
                bean = null;
            // Set before the weak-reference check, so the static ad changes even when the manager
            // has been collected.
            adData = bean;
            if (managerRef != null && managerRef.get() != null) {
                WeatherManager weatherManager = managerRef.get();
                if (weatherManager.view != null)
                    weatherManager.view.showWeatherAd(bean);
                weatherManager.saveWeatherAd(bean);
            }
        }
    }

    //从本地加载缓存广告
    public void loadCachedAd() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes the static field from the background thread, then message 3 shows it on
                // the main thread, including a null that clears the ad view.
                adData = readCachedWeatherAd();
                handler.sendEmptyMessage(3);
            }
        });
    }

}
