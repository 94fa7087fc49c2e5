/*
 * Response of the weather-bar ad request, read from JSON into public fields. stat and
 * adAccessTypes.weather.type tell whether an ad is shown and of which kind. weather.data carries
 * the image, ad type and jump target, while login and menuAd carry a login title and a menu image
 * with its link.
 */
package com.veltetor.homepages.weatherad.model;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jump.JumpBean;

/**
 * 天气栏广告接口数据。stat 为 0 时无广告；adAccessTypes.weather.type：2 商业 SDK，3 图片广告，4 运营图片
 */
public class WeatherADNetDataBean implements INoProGuard {
    public int stat;
    public AdAccessTypes adAccessTypes;
    public WeatherAd weather;
    public LoginAd login;
    public MenuAd menuAd;

    public static class AdAccessTypes implements INoProGuard {
        public AccessType weather;
    }

    public static class AccessType implements INoProGuard {
        public int type;
    }

    public static class WeatherAd implements INoProGuard {
        public WeatherAdData data;
    }

    public static class WeatherAdData implements INoProGuard {
        public String img;
        public String adtype;
        public JumpBean jump;
    }

    public static class LoginAd implements INoProGuard {
        public LoginData data;
    }

    public static class LoginData implements INoProGuard {
        public String title;
    }

    public static class MenuAd implements INoProGuard {
        public MenuAdData data;
    }

    public static class MenuAdData implements INoProGuard {
        public String img;
        public String url;
    }
}
