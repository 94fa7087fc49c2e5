/*
 * Loads the task-center list and hands it to StarTaskCenterManager. loadTasks checks flavor,
 * platform version, master switch and network before asking ApiClient to request the list with a
 * TaskListCallback; parseTaskList runs the same parse-and-store steps on a JSON string already in
 * hand. Both paths parse with fastjson and let the manager validate the result. On success they
 * store the raw JSON and parsed list and call notifyFrozenChanged; on failure they call
 * notifyTasksLoaded.
 */
package com.veltetor.starunion.taskcenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.BrowserFlavor;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.model.Response;

public class TaskCenterLoader {
    public static void loadTasks(TaskListCallback callback) {
        if (callback == null) {
            return;
        }
        // These flavors return without touching the callback, so no error is reported and the
        // manager is not notified.
        if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isOemBrowser() || BrowserFlavor.isDaohangFlavor()) {
            return;
        }
        if (!StarSwitchManager.isKitKatOrLater()) {
            // Passing null is fine for TaskListCallback, whose onError ignores its argument and
            // only reports a stat and notifies the manager.
            callback.onError(null);
            return;
        }
        if(!StarSwitchUtils.isMasterSwitchOn()) {
            callback.onError(null);
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            ApiClient.requestTaskCenter(callback);
        } else {
            callback.onError(null);
        }
    }

    public static void parseTaskList(String response) {
        if (TextUtils.isEmpty(response)) {
            StarTaskCenterManager.getInstance().notifyTasksLoaded();
            return;
        }

        StarTaskCenterListBean content = null;
        try {
            content = JSON.parseObject(response, StarTaskCenterListBean.class);
        } catch (Exception e ) {
            e.printStackTrace();
        }
        if (!StarTaskCenterManager.getInstance().validateTaskList(content, response)) {
            StarTaskCenterManager.getInstance().notifyTasksLoaded();
            return;
        }

        if (!TextUtils.isEmpty(response)) {
            // The raw JSON is stored and the parsed list set before notifyFrozenChanged runs, so
            // both are in place when listeners are notified.
            StarTaskCenterManager.getInstance().setPendingUrl(response);
        }
        StarTaskCenterManager.getInstance().setListBean(content);
        StarTaskCenterManager.getInstance().notifyFrozenChanged();
    }

    public static class TaskListCallback extends JsonCallback<String> {
        @Override
        public void onSuccess(Response<String> response) {
            // The superclass handler runs first; a null response is then reported and treated as a
            // failed load.
            super.onSuccess(response);
            if (response == null) {
                StatsReporter.report("task_list_error_stat_response_null");
                StarTaskCenterManager.getInstance().notifyTasksLoaded();
                return;
            }

            String responseJson = response.body();
            StarTaskCenterListBean content = null;
            try {
                content = JSON.parseObject(responseJson, StarTaskCenterListBean.class);
            } catch (Exception e ) {
                StatsReporter.report("json_object_exception_", "http://api.example/V30/apiTaskCenter/index");
                StatsReporter.report("json_object_exception");
                e.printStackTrace();
            }
            // Invalid content reports a stat and ends the load with notifyTasksLoaded, leaving the
            // stored list unchanged.
            if (!StarTaskCenterManager.getInstance().validateTaskList(content, responseJson)) {
                StatsReporter.report("task_list_error_stat_check_error");
                StarTaskCenterManager.getInstance().notifyTasksLoaded();
                return;
            }

            if (!TextUtils.isEmpty(responseJson)) {
                StarTaskCenterManager.getInstance().setPendingUrl(responseJson);
            }
            StarTaskCenterManager.getInstance().setListBean(content);
            StarTaskCenterManager.getInstance().notifyFrozenChanged();
        }

        @Override
        public void onError(Response<String> response) {
            StatsReporter.report("task_list_error_stat_request_error");
            StarTaskCenterManager.getInstance().notifyTasksLoaded();
        }
    }
}
