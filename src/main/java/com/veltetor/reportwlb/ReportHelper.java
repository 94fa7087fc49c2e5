/*
 * Sends click reports to a stats endpoint. reportClick wraps the caller's data list with a
 * device/app header built by createHeader, serializes the model to JSON, encrypts it with the
 * project name appended, URL-encodes it, and posts it together with project and module parameters.
 * The response is neither parsed nor acted on.
 */
package com.veltetor.reportwlb;

import android.os.Build;

import com.network.http.HttpClient;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.ResourceUtils;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.net.URLEncoder;
import java.util.List;

public class ReportHelper {
    /**
     * 点击上报
     *
     * @param module 上报模块
     * @param data   上报数据
     */
    public static <T extends BaseReportDataModel> void reportClick(String module, List<T> data) {
        // Raw construction; the assignment gives it the caller's element type.
        ReportModel<T> reportModel = new ReportModel();
        reportModel.data = data;
        reportModel.header = createHeader();
        HttpParams params = new HttpParams();
        params.put("project", ResourceUtils.getString(Browser.getApplication(), R.string.fifty_bang_project_name));
        params.put("module", module);
        try {
            String json = JSONObject.toJSONString(reportModel);
            // The project name is appended to the JSON before encryption, then the ciphertext is
            // URL-encoded as UTF-8 so it can travel as a form value.
            json = URLEncoder.encode(StatsReporter.encrypt(StatsReporter.getEncryptKey(), json + ResourceUtils.getString(Browser.getApplication(), R.string.fifty_bang_project_name)), "UTF-8");
            params.put("data", json);
        } catch (Exception e) {
            // On any failure the message is reported as a stats event and the post below still
            // goes out, just without a data parameter.
            StatsReporter.onEventValue("dev_exception", e.getMessage());
        }
        HttpClient.post("https://app.stats.example/index.php?action=clickOptimized", params, new AbsCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response response) {
            }

            // Returning null means the response body is never parsed, and onSuccess above does
            // nothing with the result.
            @Override
            public Object convertResponse(okhttp3.Response response) {
                return null;
            }
        });
    }

    /**
     * Gathers device identifiers, OS and app version, channel, uid, model and brand from the
     * running app and Build into a new header on each call.
     */
    private static ReportHeader createHeader() {
        ReportHeader header = new ReportHeader();
        ReportHeader.LocalId localId = new ReportHeader.LocalId();

        localId.imei = StatsReporter.getImei(Browser.getApplication());
        localId.imsi = StatsReporter.getImsi(Browser.getApplication());
        localId.wmac = StatsReporter.getWifiMac(Browser.getApplication());
        header.localId = localId;

        header.os = "Android";
        header.osVersion = Build.VERSION.RELEASE;
        header.packageName = "com.browser.oem";
        header.appVersion = AppInfo.getVersionName(Browser.getApplication());
        header.appVersionCode = "" + AppInfo.getVersionCode(Browser.getApplication());
        header.channelHeader = AppInfo.getChannel(Browser.getApplication());
        header.uid = StatsReporter.getUid(Browser.getApplication());

        AccountManager accountManager = AccountManager.getInstance();
        // passId is filled in only for a logged-in account; otherwise it keeps its default value.
        if (accountManager.isLogined())
            header.passId = accountManager.getPassid();
        header.model = Build.MODEL;
        header.brand = Build.MANUFACTURER;
        header.appId = ResourceUtils.getString(Browser.getApplication(), R.string.news2345_host_id);
        return header;
    }
}
