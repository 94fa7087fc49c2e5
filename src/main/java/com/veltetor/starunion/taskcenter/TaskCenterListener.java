/*
 * Callbacks that StarTaskCenterManager sends to listeners it holds by weak reference.
 */
package com.veltetor.starunion.taskcenter;

public interface TaskCenterListener {
    void onTasksRefreshed();

    void onTasksLoaded();

    void onFrozenChanged();

    void onTaskProgressChanged();
}
