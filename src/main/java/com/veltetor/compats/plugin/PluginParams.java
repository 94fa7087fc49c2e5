/*
 * Empty marker type accepted by PluginManager2.startPlugin, whose implementations supply the
 * content.
 */
package com.veltetor.compats.plugin;

public interface PluginParams {

}
