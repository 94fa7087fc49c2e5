/*
 * Draws the home page header: the weather summary, an air quality label, alert text, a background
 * animation, the navigation bar and two ad containers, in day, night or dark-background colors.
 * After inflation it builds a WeatherManager bound to itself, binds child views, and calls
 * refresh. The public showWeather, showError and showWeatherAd methods draw the results. While
 * attached, it forwards city change broadcasts to the manager and listens to the task center. The
 * last temperature string is cached so that setNightMode can redraw it.
 */
package com.veltetor.homepages.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.widget.StateButton;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.homepages.weatherad.WeatherAdManager;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.TaskCenterListener;
import com.veltetor.utils.eventmodel.StateEvent;
import com.veltetor.view.NavigationBarHome;

/**
 * 主页天气控件
 *
 */
public class HomePageWeatherView extends RelativeLayout implements TaskCenterListener {
    /**
     * 在天气不可用时显示的布局，weatherInfoLayout
     * 布局则是在天气数据加载成功时显示
     */
    private RelativeLayout errorLayout;
    private RelativeLayout weatherInfoLayout;
    private RelativeLayout weatherDetailLayout;
    private RelativeLayout operationAdLayout;
    private RelativeLayout mobileSdkAdLayout;
    private TextView temperText;
    private TextView alertText;
    private TextView detailText;
    private TextView areaText;
    private TextView airText;
    private TextView setupLocationText;
    private ImageView temperCircleImg;
    private ImageView temperSignImg;
    private LottieAnimationView topBgAnimation;//天气动画

    private NavigationBarHome navigationBar;
    private WeatherManager presenter;
    /**
     * Starts empty and is replaced by each showWeather. setNightMode sends it back through
     * showTemperature, which ignores an empty value.
     */
    private String temperature = "";
    private WeatherChangeReceiver changeCityReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private ImageView locationIcon;
    private StateButton searchButton;

    /**
     * Cleared the first time setNightMode reaches the animation step. That call passes 2 to
     * applyAnimation, and every later call passes 3.
     */
    private boolean firstPlay = true;

    /**
     * Created lazily by the first showWeatherAd, then reused.
     */
    private WeatherAdManager weatherAdHelper;

    /**
     * The only task center callback that does anything here; it posts StateEvent(2), on which
     * the address bar's hourly gold badge reads the new task list.
     */
    @Override
    public void onFrozenChanged() {
        BusProvider.getInstance().post(new StateEvent(2));
    }

    public HomePageWeatherView(Context context) {
        super(context);
    }

    public HomePageWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist, so the presenter setup and findViewById lookups can
        // see them.
        initPresenter(getContext());
    }

    private void initPresenter(Context context) {
        // With a null context nothing is set up and presenter stays null, which refreshAd and the
        // receiver check for.
        if (context == null) {
            return;
        }
        // Requires the view to be inflated with a FragmentActivity context; any other context
        // throws ClassCastException here.
        presenter = new WeatherManager((FragmentActivity) context, this);
        // Views are bound after the presenter exists, because bindViews installs the presenter as
        // the detail area's click listener. Binding also comes before refresh, so whatever refresh
        // draws finds its views.
        bindViews();
        presenter.refresh();
    }

    /**
     * 刷新该控件
     **/
    public void reload() {
        // Depends on presenter, so this may be called only after onFinishInflate has run with a
        // non-null context.
        presenter.loadSavedCity();
        presenter.loadAdData();
    }

    /**
     * 查找控件
     */
    private void bindViews() {
        weatherInfoLayout = findViewById(R.id.rel_weather_info);
        errorLayout = findViewById(R.id.rel_weather_error);

        temperSignImg = (ImageView) findViewById(R.id.temper_sign);
        temperText = (TextView) findViewById(R.id.temper_tv);
        detailText = (TextView) findViewById(R.id.homepage_weather_detail);
        areaText = (TextView) findViewById(R.id.homepage_weather_area);
        airText = (TextView) findViewById(R.id.homepage_weather_air);

        navigationBar = findViewById(R.id.home_urlbar);
        temperCircleImg = (ImageView) findViewById(R.id.homepage_weather_temper_circle);
        operationAdLayout = (RelativeLayout) findViewById(R.id.homepage_weather_ad);
        mobileSdkAdLayout = (RelativeLayout) findViewById(R.id.homepage_weather_business2345_ad_fl);
        alertText = (TextView) findViewById(R.id.homepage_weather_alert);
        locationIcon = findViewById(R.id.iv_location_icon);
        setupLocationText = (TextView) findViewById(R.id.tv_setup_location);
        weatherDetailLayout = findViewById(R.id.weather_detail_layout);
        // weather_detail_layout and home_urlbar are dereferenced here without a null check, so the
        // layout must contain both.
        weatherDetailLayout.setOnClickListener(presenter);

        navigationBar.setLocation("home");
        searchButton = (StateButton) findViewById(R.id.sb_search);
        topBgAnimation = findViewById(R.id.homepage_top_bg);
        // Applies the background animation with argument 1 at bind time; setNightMode later
        // reapplies it with 2 or 3.
        WeatherAnimationManager.getInstance().applyAnimation(topBgAnimation, 1);
    }


    public void setOnHomeTitleBarListener(NavigationBarHome.OnHomeTitleBarListener onHomeTitleBarListener) {
        // navigationBar is used unguarded here, so this needs bindViews to have run.
        navigationBar.setOnHomeTitleBarListener(onHomeTitleBarListener);
    }

    public void updateSearchHint(HotWordsEntity entity) {

        if (navigationBar != null) {
            navigationBar.updateTextHint(entity);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册本地广播用于监听切城
        changeCityReceiver = new WeatherChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("com.veltetor.Weather.CHANGE_CITY");
        if (localBroadcastManager == null) {
            // The application-wide LocalBroadcastManager is fetched once and reused on later
            // attaches.
            localBroadcastManager = LocalBroadcastManager.getInstance(Browser.getApplication());
        }
        localBroadcastManager.registerReceiver(changeCityReceiver, intentFilter);
        // Registration lasts only while attached, so onFrozenChanged posts only between attach and
        // detach.
        StarTaskCenterManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 取消注册本地广播
        if (localBroadcastManager != null && changeCityReceiver != null)
            localBroadcastManager.unregisterReceiver(changeCityReceiver);
        // Matches the addListener in onAttachedToWindow, so the task center stops calling back
        // into a detached view.
        StarTaskCenterManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private class WeatherChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already matches only this action.
            if (TextUtils.equals("com.veltetor.Weather.CHANGE_CITY", intent.getAction())) {
                // A missing extra gives null, and null is still passed to onCityChanged.
                ChangeCityBean changeCityBean = (ChangeCityBean) intent.getSerializableExtra("ChangeCityBean");
                if (presenter != null) {
                    presenter.onCityChanged(changeCityBean);
                }
            }
        }
    }

    /**
     * 将获取到天气显示在控件上 天气过长时只显示5个字，城市名过长时只显示4个字
     *
     * @param weather 对应城市的天气
     */
    public void showWeather(Weather weather) {
        if (weather == null) {
            return;
        }
        // Switches from the error layout to the info layout before filling it.
        showWeatherInfo();
        // Cached so that a later setNightMode can redraw the same value.
        temperature = weather.temp;
        showTemperature(temperature);

        temperCircleImg.setVisibility(View.VISIBLE);
        // When day1 or its weather is missing, detailText keeps its previous text. Text longer
        // than 5 characters is cut, so "Thunderstorms" shows as "Thund".
        if (weather.day1 != null && !TextUtils.isEmpty(weather.day1.weather)) {
            if (weather.day1.weather != null && weather.day1.weather.length() > 5) {
                detailText.setText(weather.day1.weather.substring(0, 5));
            } else {
                detailText.setText(weather.day1.weather);
            }
        }

        // City names longer than 4 characters keep only their first 4; a null city is passed to
        // setText as is.
        if (weather.city != null && weather.city.length() > 4) {
            areaText.setText(weather.city.substring(0, 4));
        } else {
            areaText.setText(weather.city);
        }
        if (airText != null) {
            if (!TextUtils.isEmpty(weather.aqi)) {
                // AQI bands: under 50 is excellent, 50–99 good, 100–149 slightly polluted, 150–199
                // moderate, 200–299 highly polluted, and 300 or more severe. For example, "150"
                // shows moderate pollution, and negative values land in excellent.
                int weatherStyle = Integer.parseInt(weather.aqi);
                if (weatherStyle < 50) {
                    airText.setText(R.string.weather_air_excellent);
                } else if (weatherStyle < 100) {
                    airText.setText(R.string.weather_air_good);
                } else if (weatherStyle < 150) {
                    airText.setText(R.string.weather_air_slightly_polluted);
                } else if (weatherStyle < 200) {
                    airText.setText(R.string.weather_air_moderate_pollution);
                } else if (weatherStyle < 300) {
                    airText.setText(R.string.weather_air_highly_pollution);
                } else if (weatherStyle >= 300) {
                    airText.setText(R.string.weather_air_severe_pollution);
                }
            } else {
                // An empty or null aqi clears the label instead of leaving an old rating.
                airText.setText("");
            }
        }

        if (alertText != null) {
            // The alert text is hidden after every successful showWeather.
            setWeatherAlertVisibility(View.GONE);
        }
    }

    /**
     * 加载运营天气广告
     *
     * @param adData 广告实体类
     */
    public void showWeatherAd(WeatherADNetDataBean adData) {
        if (weatherAdHelper == null) {
            weatherAdHelper = new WeatherAdManager();
        }
        // Every ad update goes through the one shared manager, along with this view.
        weatherAdHelper.updateAd(this, adData);
    }

    /**
     * 天气加载出现异常时隐藏天气信息布局，显示错误布局
     */
    public void showError() {
        if (weatherInfoLayout != null && weatherInfoLayout.getVisibility() != INVISIBLE) {
            // The info layout is made INVISIBLE, so it keeps its space, while showWeatherInfo
            // hides the error layout with GONE. The visibility checks skip calls that would change
            // nothing.
            weatherInfoLayout.setVisibility(INVISIBLE);
        }
        if (errorLayout != null && errorLayout.getVisibility() != VISIBLE) {
            errorLayout.setVisibility(VISIBLE);
        }
    }

    public void showWeatherInfo() {
        if (weatherInfoLayout != null && weatherInfoLayout.getVisibility() != VISIBLE) {
            weatherInfoLayout.setVisibility(VISIBLE);
        }
        if (errorLayout != null && errorLayout.getVisibility() != GONE) {
            errorLayout.setVisibility(GONE);
        }
    }

    public boolean isWeatherShowing() {
        // Both visibility queries return false until bindViews has found the layouts.
        return weatherInfoLayout != null && weatherInfoLayout.getVisibility() == VISIBLE;
    }

    public boolean isErrorShowing() {
        return errorLayout != null && errorLayout.getVisibility() == VISIBLE;
    }

    /**
     * 是否显示天气预警的文字
     *
     * @param visibility
     */
    private void setWeatherAlertVisibility(int visibility) {

        if (alertText != null) {
            alertText.setVisibility(visibility);
        }

    }

    /**
     * 是否为夜间模式
     */
    public void setNightMode(Boolean nightMode) {
        if (navigationBar != null) {
            navigationBar.setNightMode(nightMode);
        }
        if (topBgAnimation != null) {
            // Applied only when the animation view exists, so firstPlay stays true until then.
            WeatherAnimationManager.getInstance().applyAnimation(topBgAnimation, firstPlay ? 2 : 3);
            firstPlay = false;
        }
        // Redraws the cached temperature with the same parsing rules that showWeather uses.
        showTemperature(temperature);
        // Colors are chosen after the animation has been reapplied. setWeatherTextView branches on
        // isDarkBackground from the same animation manager.
        setWeatherTextView(nightMode);
    }


    /**
     * 根据夜间模式设置字体颜色
     *
     * @param nightMode
     */
    private void setWeatherTextView(boolean nightMode) {
        // A dark animation background overrides night mode, so both modes get the same
        // light text colors.
        if (WeatherAnimationManager.getInstance().isDarkBackground()) {
            if (temperCircleImg != null) {
                temperCircleImg.setImageResource(R.drawable.weather_round_white);
            }

            if (temperText != null) {
                temperText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }

            if (detailText != null) {
                detailText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }

            if (areaText != null) {
                areaText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }
            if (airText != null) {
                airText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                airText.setBackgroundResource(R.drawable.bg_shape_weather_has_background);
            }

            if (alertText != null) {
                alertText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                // The alert is marked selected in the dark-background and night branches, and not
                // selected in the day branch.
                alertText.setSelected(true);
            }


            if (locationIcon != null) {
                locationIcon.setImageResource(R.drawable.weather_location_bg);
            }
            if (setupLocationText != null) {
                setupLocationText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
            }

            if (searchButton != null) {
                // On a dark background the search button gets the same B010 fill and
                // search_input_stroke_color stroke as in day mode.
                searchButton.setNormalBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                searchButton.setPressedBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                searchButton.setUnableBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));

                searchButton.setNormalStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
                searchButton.setPressedStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
                searchButton.setUnableStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
            }

        } else {
            // Night palette: C011 text, night drawables, a B011 button fill and
            // search_input_stroke_color_bg strokes.
            if (nightMode) {
                if (temperCircleImg != null) {
                    temperCircleImg.setImageResource(R.drawable.weather_round_night);
                }

                if (detailText != null) {
                    detailText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011));
                }

                if (temperText != null) {
                    // The temperature and setup-location texts use weather_temperature_text_night
                    // instead of C011.
                    temperText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.weather_temperature_text_night));
                }

                if (areaText != null) {
                    areaText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011));
                }

                if (airText != null) {
                    airText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011));
                    airText.setBackgroundResource(R.drawable.bg_shape_weather_night);
                }

                if (alertText != null) {
                    alertText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C011_e5));
                    alertText.setSelected(true);
                }

                if (locationIcon != null) {
                    locationIcon.setImageResource(R.drawable.weather_location_night);
                }
                if (setupLocationText != null) {
                    setupLocationText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.weather_temperature_text_night));
                }

                if (searchButton != null) {
                    searchButton.setNormalBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
                    searchButton.setPressedBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));
                    searchButton.setUnableBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B011));

                    searchButton.setNormalStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color_bg));
                    searchButton.setPressedStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color_bg));
                    searchButton.setUnableStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color_bg));
                }
            } else {
                // Day palette: C010 text, day drawables, and search_input_text_color_day for the
                // setup-location text.
                if (temperCircleImg != null) {
                    temperCircleImg.setImageResource(R.drawable.weather_round_day);
                }

                if (detailText != null) {
                    detailText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                }

                if (temperText != null) {
                    temperText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.weather_temperature_text_day));
                }

                if (areaText != null) {
                    areaText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                }
                if (airText != null) {
                    airText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                    airText.setBackgroundResource(R.drawable.bg_shape_weather_day);
                }

                if (alertText != null) {
                    alertText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.C010));
                    alertText.setSelected(false);
                }

                if (locationIcon != null) {
                    locationIcon.setImageResource(R.drawable.weather_location);
                }
                if (setupLocationText != null) {
                    setupLocationText.setTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_text_color_day));
                }

                if (searchButton != null) {
                    searchButton.setNormalBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                    searchButton.setPressedBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));
                    searchButton.setUnableBackgroundColor(ResourceUtils.getColor(Browser.getApplication(), R.color.B010));

                    searchButton.setNormalStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
                    searchButton.setPressedStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
                    searchButton.setUnableStrokeColor(ResourceUtils.getColor(Browser.getApplication(), R.color.search_input_stroke_color));
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegates straight to RelativeLayout, so touch handling is unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 再次  刷新or展现  运营广告
     * 有缓存：加载当前数据
     * 无缓存: 加载新的数据
     */
    public void refreshAd() {
        // A cached ad is shown at once, and only when none is cached is a load requested. With no
        // presenter, nothing happens.
        WeatherADNetDataBean adData = presenter != null ? presenter.readCachedWeatherAd() : null;
        if (null == adData) {
            if (presenter != null) {
                presenter.loadAdData();
            }
        } else {
            showWeatherAd(adData);
        }

    }

    public RelativeLayout getMobileSdkAdContainer() {
        // Returns null until bindViews has run, as does getOperationAdContainer.
        return mobileSdkAdLayout;
    }

    public RelativeLayout getOperationAdContainer() {
        return operationAdLayout;
    }



    public void hideAdContainers() {
        // Both ad containers become GONE.
        hideMobileSdkAd();
        hideOperationAd();

    }

    private void hideMobileSdkAd() {
        if (mobileSdkAdLayout != null) {
            mobileSdkAdLayout.setVisibility(GONE);
        }
    }


    private void hideOperationAd() {
        if (operationAdLayout != null) {
            operationAdLayout.setVisibility(GONE);
        }
    }


    @Override
    public void onTaskProgressChanged() {

    }

    @Override
    public void onTasksRefreshed() {

    }

    @Override
    public void onTasksLoaded() {

    }


    private void showTemperature(String temperature) {
        // An empty temperature or a missing sign image leaves both views as they were.
        if (!TextUtils.isEmpty(temperature) && temperSignImg != null) {
            try {
                if (temperText != null) {
                    // The raw string is shown before parsing, so "23.7" appears exactly as
                    // received.
                    temperText.setText(temperature);
                }
                float trenTemperature = Float.parseFloat(temperature);
                // The cast truncates toward zero. "-5" gives -5 and shows the sign image, while
                // "-0.5" gives 0 and hides it.
                int r = (int) trenTemperature;
                // Values with three or more digits, such as "105" or "-120", hide the sign image
                // whatever their sign.
                if (Math.abs(r) >= 100) {
                    temperSignImg.setVisibility(GONE);
                    return;
                }
                if (r < 0) {
                    temperSignImg.setVisibility(VISIBLE);
                } else {
                    temperSignImg.setVisibility(GONE);
                }
            } catch (Exception e) {
                // An unparsable value such as "N/A" replaces the shown text with "--" and hides
                // the sign image.
                e.printStackTrace();
                temperSignImg.setVisibility(GONE);
                if (temperText != null) {
                    temperText.setText("--");
                }
            }
        }
    }
}
