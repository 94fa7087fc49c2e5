package com.veltetor.compats.plugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 插件工具响应层
 */
public interface PluginInfo {

    /**
     * 获取插件唯一id
     */
    String getPluginId();

    /**
     * 此方法用于获取该插件的版本号。
     */
    String getVersion();

    /**
     * 此方法用于获取该插件的描述。
     */
    CharSequence getDescription();


    /**
     * 此方法插件附着时调用此方法：
     */
    void attach(Context context);

    /**
     * 此方法用于获取与该插件关联的图标的资源ID。
     */
    int getIconRes();

    /**
     * 此方法用于获取控制外部部分行为的键值对。
     *
     * @return a key-value pair accordingly
     */
    JSONObject getExtras();
}
