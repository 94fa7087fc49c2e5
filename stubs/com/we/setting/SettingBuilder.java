// Stand-in for the ads SDK's UI settings (com.we, not served by any registry): keeps the values it is
// built with.
package com.we.setting;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingBuilder {

    private static final SettingBuilder INSTANCE = new SettingBuilder();
    private Context context;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Map<String, Object> built = new LinkedHashMap<>();

    public static SettingBuilder getInstance() {
        return INSTANCE;
    }

    public SettingBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SettingBuilder setIsSupportHttps(boolean supportHttps) {
        values.put("supportHttps", supportHttps);
        return this;
    }

    public SettingBuilder setStatusBarAndTopBarColor(String color) {
        values.put("statusBarAndTopBarColor", color);
        return this;
    }

    public SettingBuilder setTopBarIconColor(String color) {
        values.put("topBarIconColor", color);
        return this;
    }

    public SettingBuilder setTopBarTitleColor(String color) {
        values.put("topBarTitleColor", color);
        return this;
    }

    public SettingBuilder setWebProgressStartColor(String color) {
        values.put("webProgressStartColor", color);
        return this;
    }

    public SettingBuilder setWebProgressEndColor(String color) {
        values.put("webProgressEndColor", color);
        return this;
    }

    public void build() {
        built = new LinkedHashMap<>(values);
    }
}
