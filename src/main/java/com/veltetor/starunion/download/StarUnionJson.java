/*
 * Converts between the JSON an H5 page sends and the state reported back to it. Two parsers turn
 * page JSON into UnionAppInfo. computeState and computePercent turn a download status code and
 * byte counts into the page's state and progress numbers. The builders wrap those numbers either
 * as a plain JSON reply or as a javascript: downloadChange('...') call. All methods are static and
 * share no state.
 */
package com.veltetor.starunion.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.downloadprovider.downloads.DownloadInfo;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.starunion.download.model.UnionAppInfo;

public class StarUnionJson {

    /**
     * 从H5 传递的中解析到 UnionAppInfo
     *
     * @param json json
     * @return appInfo
     */
    public static UnionAppInfo parseActionInfo(String json) {
        // Only an empty or null string yields null; every other input, even malformed JSON, yields
        // a non-null object.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UnionAppInfo appInfo = new UnionAppInfo();
        // All four values are read before any setter runs. If parsing fails, or "action" is
        // missing and unboxing its null Integer throws, the exception is swallowed and an empty
        // UnionAppInfo is returned rather than a partly filled one.
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            String packageName = jsonObject.getString("packageName");
            String url = jsonObject.getString("url");
            int action = jsonObject.getInteger("action");
            appInfo.setBtnId(jsonObject.getString("btnId"));
            appInfo.setPackageName(packageName);
            appInfo.setUrl(url);
            appInfo.setAction(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }


    /**
     * 解析 button 的json 数据到UnionAppInfo
     * {"btnId": "","packageName":"","url":""}
     *
     * @param json 输入json
     * @return 操作类
     */
    public static UnionAppInfo parseButtonInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UnionAppInfo appInfo = new UnionAppInfo();
        JSONObject jsonObject = JSONObject.parseObject(json);
        String btnId = jsonObject.getString("btnId");
        String packageName = jsonObject.getString("packageName");
        String url = jsonObject.getString("url");
        appInfo.setBtnId(btnId);
        appInfo.setPackageName(packageName);
        appInfo.setUrl(url);
        return appInfo;
    }

    /**
     * 构建H5页面查询结果的json参数
     *
     * @param appInfo 应用信息
     * @param state   应用状态
     * @param enable  是否可用
     * @param percent 下载进度
     * @return json
     */
    public static String buildStateJson(UnionAppInfo appInfo, int state, int enable, int percent) {
        // This produces a bare JSON object, not a script; queryDownloadStatus returns it directly
        // as its reply.
        if (appInfo == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("btnId", appInfo.getBtnId());
            object.put("state", state);
            object.put("progress", percent);
            object.put("packageName", appInfo.getPackageName());
            object.put("enable", enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 构建json 格式
     *
     * @param downloadInfo 下载信息
     * @return 格式
     */
    @NonNull
    public static String buildDownloadJson(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return "";
        }
        String state = "";
        try {
            // If extras is null or not JSON, the exception is caught and the empty string is
            // returned.
            JSONObject jsonObject = JSONObject.parseObject(downloadInfo.extras);
            String btnId = jsonObject.getString("btnId");
            String packageName = jsonObject.getString("packageName");
            int percent = computePercent(downloadInfo.currentBytes, downloadInfo.totalBytes);
            int appState = computeState(downloadInfo.downloadId, downloadInfo.status, packageName);

            // A full download overrides the status-based state. For example, 2048 of 2048 bytes
            // gives 100, so the state becomes 10 if the package is installed and 9 otherwise.
            if (percent >= 100) {
                appState = AppInfo.isAppInstalled(Browser.getApplication(), packageName) ? 10 : 9;
            }
            // What is returned is the downloadChange script, with enable fixed at 1.
            state = buildDownloadChangeScript(btnId, appState, percent, packageName, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 构建执行的脚本：‘javascript: downloadChange（json）’
     *
     * @param buttonId    按钮ID
     * @param appState    状态
     * @param percent     进度
     * @param packageName 包名
     * @param enable      为1
     */
    public static String buildDownloadChangeScript(String buttonId, int appState, int percent, String packageName, int enable) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript: downloadChange('");
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("btnId", buttonId);
            object.put("state", appState);
            object.put("progress", percent);
            // The script payload carries the package under the key packagerName, whereas
            // buildStateJson uses packageName.
            object.put("packagerName", packageName);
            object.put("enable", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (object != null) {
            // Backslashes are doubled before quotes are escaped, so the JSON fits inside the
            // single-quoted JavaScript string. Reversing the order would double the backslash
            // added for each quote. For example, a'b becomes a\'b.
            builder.append(object.toString().replace("\\", "\\\\").replace("'", "\\'"));
            builder.append("')");
        } else {
            builder.append("\"\")");
        }
        return builder.toString();
    }

    /**
     * 计算状态
     *
     * @param downloadId  下载任务ID
     * @param state       下载状态
     * @param packageName 包名
     * @return 状态码
     */
    public static int computeState(long downloadId, int state, String packageName) {
        int appState = 0;
        // Status 200 with the app installed gives 10, and 200 without it gives 9. Status 192 gives
        // 2 only while DownloadService.mDownloadsMap holds a running task for downloadId, else 0.
        // Status 190 and every other code give 0.
        if (state == 200 &&
                AppInfo.isAppInstalled(Browser.getApplication(), packageName)) {
            appState = 10;
        } else if (state == 192) {
            if (DownloadService.mDownloadsMap != null &&
                    DownloadService.mDownloadsMap.containsKey(downloadId) &&
                    DownloadService.mDownloadsMap.get(downloadId) != null &&
                    DownloadService.mDownloadsMap.get(downloadId).isRunning()) {
                appState = 2;
            }
        } else if (state == 190) {
            appState = 0;
        } else if (state == 200) {
            appState = 9;
        }
        return appState;
    }

    /**
     * 计算百分比
     *
     * @param currentBytes 当前下载字节数
     * @param totalBytes   总字节数
     * @return 百分比
     */
    public static int computePercent(long currentBytes, long totalBytes) {
        // Equal positive counts return exactly 100. Otherwise the ratio is truncated: 512 of 2048
        // gives 25, 1999 of 2000 gives 99, and a total of zero or less gives 0.
        if (totalBytes == currentBytes && totalBytes > 0) {
            return 100;
        }
        return totalBytes > 0 ? (int) (currentBytes * 100.0 / totalBytes) : 0;
    }
}
