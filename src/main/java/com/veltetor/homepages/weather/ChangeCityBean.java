/*
 * Serializable record of a city change, holding its source location, city id and pinyin. It is
 * carried as the "ChangeCityBean" extra of the city change broadcast and can also be built from
 * JSON with fastjson.
 */
package com.veltetor.homepages.weather;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class ChangeCityBean implements Serializable {


    /**
     * A fixed UID lets instances serialized into an Intent extra deserialize as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 123456L;
    public String fromLocation; //"加载的是哪个城市"
    public String cityId; //"城市id值"
    public String pinyin; //"城市的拼音"

    /**
     * Returns null when fastjson throws. The exception is only printed, so callers must check for
     * null.
     */
    public static ChangeCityBean parse(String mJson) {
        ChangeCityBean bean = null;
        try {
            bean = JSON.parseObject(mJson, ChangeCityBean.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "ChangeCityBean{" +
                "fromLocation='" + fromLocation + '\'' +
                ", cityId='" + cityId + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }
}
