package com.veltetor.compats.plugin;

/**
 * 外部插件监听器
 */
public interface PluginModule {

}
