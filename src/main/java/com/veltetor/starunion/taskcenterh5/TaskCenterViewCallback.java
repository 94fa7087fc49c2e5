/*
 * Contract the view bridge uses to check liveness, push task lists, request reloads and show
 * messages.
 */
package com.veltetor.starunion.taskcenterh5;

import com.veltetor.compats.plugin.PluginInfo;

import java.util.List;

public interface TaskCenterViewCallback {

    void updateTasks(List<PluginInfo> taskList);

    void loadTasks();

    boolean isAlive();

    void showMessage(String msg);
}
