/*
 * Contract for a plugin host. It covers setup through init or initWithAppKey, loading and starting
 * plugins, opening pages, reporting events, registering a PluginModule listener, a readiness query
 * and teardown through destroy.
 */
package com.veltetor.compats.plugin;

import android.app.Application;
import android.content.Context;

public interface PluginManager2 {

    /**
     * 启动插件
     */
    public void startPlugin(Context context, PluginParams pluginParams);

    /**
     * 加载插件
     *
     * @param pluginName 插件名称　插件ｉｄ
     */
    public void loadPlugin(Context context, String pluginName);

    /**
     * 初始化插件
     */
    public void init(Application application);

    public void initWithAppKey(Application application, String appId, String appKey);

    void openPage(Context context, String pageId, String link, boolean isPull);

    void setListener(PluginModule pluginModule);

    void reportEvent(Context activity, String tag);

    boolean isReady();

    void destroy();


}
