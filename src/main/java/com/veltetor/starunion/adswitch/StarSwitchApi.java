/*
 * Requests the switch configuration through ApiClient, and StarSwitchCallback applies a successful
 * response. That callback drops null responses, null bodies and bodies with stat 0. It clears the
 * stored red-package show time when the master switch is not open and hands the two H5 resource
 * descriptors to their managers. Finally it saves the bean in StarSwitchManager and notifies
 * listeners.
 */
package com.veltetor.starunion.adswitch;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.OfflineWebResource;
import com.veltetor.homepages.TaskCenterResManager;
import com.veltetor.utils.ApiClient;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

public class StarSwitchApi {

    /**
     * Any AbsCallback can be passed; only StarSwitchCallback stores the result.
     */
    public static void fetchSwitch(AbsCallback callback) {
        ApiClient.requestTaskSwitchList(callback);
    }

    public static void clearLastShowTime() {
        PreferenceUtils.remove(Browser.getApplication(), "my_menu_star_red_package_last_show_time");
    }

    public static class StarSwitchCallback extends JsonCallback<StarSwitchBean> {
        @Override
        public void onSuccess(Response<StarSwitchBean> response) {
            if (response == null) {
                return;
            }
            StarSwitchBean bean = response.body();
            // stat 0 counts as failure, so the previously stored configuration is kept.
            if (bean == null || bean.stat == 0) {
                return;
            }
            if (bean.data != null && bean.data.masterSwitch != null) {
                // Any status other than 1 clears the time. That includes 2 and also 0, which is
                // what an omitted status field parses to.
                if (bean.data.masterSwitch.status != 1) {
                    clearLastShowTime();
                }
            }
            if (bean.data != null) {
                if (bean.data.taskCenterH5Switch != null) {
                    TaskCenterResManager.getInstance().updateVersion(bean.data.taskCenterH5Switch.md5, bean.data.taskCenterH5Switch.downloadUrl, bean.data.taskCenterH5Switch.onlineUrl);
                }
                if (bean.data.myMenuH5Switch != null) {
                    OfflineWebResource.getInstance().updateVersion(bean.data.myMenuH5Switch.md5, bean.data.myMenuH5Switch.downloadUrl, bean.data.myMenuH5Switch.onlineUrl);
                }
            }
            // Saved before notifying, so listeners that call getBean in update already see the new
            // bean.
            StarSwitchManager.getInstance().saveBean(bean);
            StarSwitchManager.getInstance().notifyListeners();
        }

        @Override
        public void onError(Response<StarSwitchBean> response) {
            // Only delegates to the base class; the stored bean is left unchanged.
            super.onError(response);
        }
    }
}
