/*
 * Requests ad configuration from the server and keeps the locally saved copy and its section
 * versions in step. requestInsertScreenData sends the stored open screen and insert versions, and
 * AdDataCallback compares the response section by section (open screen, hot open screen, insert
 * screen) with the versions it read when constructed. Changed or removed sections are written into
 * the saved data through OpenScreenAdManager and their versions are stored in preferences; a null
 * body wipes all cached ad data, files included.
 */
package com.veltetor.homepages.insertscreen;

import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.PathUtils;
import com.lzy.okgo.model.Response;

public class InsertScreenAdLoader {

    /**
     * 向服务端请求插屏广告的数据
     * @param adDataCallback 获得数据后的回调
     */
    public static void requestInsertScreenData (AdDataCallback adDataCallback) {
        // Missing versions default to 0; with stored versions 3 and 5 the parameter string is
        // "600-3_700-5".
        int oldVersion = PreferenceUtils.getInt(Browser.getApplication(), "open_screen_version", 0);
        int oldInsertVersion = PreferenceUtils.getInt(Browser.getApplication(), "ad_insert_version", 0);
        String params = "600-" + oldVersion
                + "_700-" + oldInsertVersion;

        ApiClient.requestAdData(params, adDataCallback);
    }

    /***
     * 重置所有插屏相关的数据，限服务端数据返回总体为空的情况下
     */
    private static void resetAllCaches() {
        // Unlike clearAllCaches, this path also deletes the cached files of each section through
        // the clear helpers below.
        PreferenceUtils.remove(Browser.getApplication(), "open_screen_ad_data");

        // Each helper removes one section's version key and deletes the file at that section's
        // cache path via OpenScreenAdManager.deleteFile.
        clearOpenScreenData();
        clearHotOpenScreenData();
        clearInsertScreenData();
    }

    /**
     * 清除开屏广告相关的数据
     */
    private static void clearOpenScreenData() {
        PreferenceUtils.remove(Browser.getApplication(), "open_screen_version");
        OpenScreenAdManager.getInstance().deleteFile(PathUtils.CachePaths.getScreenPath());

    }

    /**
     * 清除热开屏广告相关的数据
     */
    private static void clearHotOpenScreenData() {
        PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_version");
        OpenScreenAdManager.getInstance().deleteFile(PathUtils.CachePaths.getHotOpenScreenPath());
    }

    /**
     * 清除插屏广告相关的数据
     */
    private static void clearInsertScreenData() {
        PreferenceUtils.remove(Browser.getApplication(), "ad_insert_version");
        OpenScreenAdManager.getInstance().deleteFile(PathUtils.CachePaths.getAdInsertPath());
    }

    /**
     * 删除之前缓存的广告数据和所有广告的版本
     */
    public static void clearAllCaches() {
        // Only removes the preference keys; downloaded files under the cache paths are left in
        // place.
        PreferenceUtils.remove(Browser.getApplication(), "open_screen_ad_data");
        PreferenceUtils.remove(Browser.getApplication(), "open_screen_version");
        PreferenceUtils.remove(Browser.getApplication(), "hot_open_screen_version");
        PreferenceUtils.remove(Browser.getApplication(), "ad_insert_version");
    }

    /**
     * 该类用来接收插屏广告的网络请求结果和下载素材
     */
    public static class AdDataCallback extends JsonCallback<OperationADNetData> {
        /**
         * Versions are read once at construction, so a callback compares the response against the
         * values stored when it was created, not when the response arrives.
         */
        int openScreenVersion;
        int openScreenThermalVersion;
        int insertScreenVersion;

        public AdDataCallback() {
            openScreenVersion = PreferenceUtils.getInt(Browser.getApplication(), "open_screen_version", 0);
            openScreenThermalVersion = PreferenceUtils.getInt(Browser.getApplication(), "hot_open_screen_version", 0);
            insertScreenVersion = PreferenceUtils.getInt(Browser.getApplication(), "ad_insert_version", 0);
        }

        @Override
        public void onSuccess(Response<OperationADNetData> response) {
            super.onSuccess(response);
            // A null response ends here without touching any cache; only a response whose body is
            // null triggers the full reset.
            if (response == null) {
                return;
            }

            OperationADNetData netData = response.body();
            // 如果网络数据不为空，就比较网络的版本和本地的版本看是否有差异
            if(netData != null ){
                OperationADNetData localData = OpenScreenAdManager.getInstance().getAdData();
                // A section counts as changed only if it is present and its version differs; an
                // absent section is false here and is handled only in the branch for existing
                // local data.
                boolean openScreenVersionChanged = netData.kaiping != null
                        && netData.kaiping.version != openScreenVersion;
                boolean openScreenThermalVersionChanged = netData.kaipingHot != null
                        && netData.kaipingHot.version != openScreenThermalVersion;
                boolean insertScreenVersionChanged = netData.chaping != null
                        && netData.chaping.version != insertScreenVersion;

                // 如果本地数据为空，只需要在本地保存版本和数据即可
                if(localData == null){
                    // With no saved data there is nothing to delete, so only the new versions are
                    // stored and the whole response becomes the saved data.
                    if (openScreenVersionChanged) {
                        PreferenceUtils.putInt(Browser.getApplication(), "open_screen_version", netData.kaiping.version);
                    }

                    if (openScreenThermalVersionChanged) {
                        PreferenceUtils.putInt(Browser.getApplication(), "hot_open_screen_version", netData.kaipingHot.version);
                    }

                    if(insertScreenVersionChanged) {
                        PreferenceUtils.putInt(Browser.getApplication(), "ad_insert_version", netData.chaping.version);
                    }

                    if (openScreenVersionChanged || insertScreenVersionChanged || openScreenThermalVersionChanged) {
                        OpenScreenAdManager.getInstance().saveAdData(netData, true);
                    }

                } else {
                    // 如果本地数据不为空，就需要在本地数据中对应的各项数据，网络数据为空时为删除
                    if(netData.kaiping == null && localData.kaiping != null) {
                        // A section the server no longer sends is dropped locally, its version and
                        // files are cleared, and it is marked changed so the save below runs.
                        localData.kaiping = null;
                        clearOpenScreenData();
                        openScreenVersionChanged = true;
                    }
                    if(netData.kaipingHot == null && localData.kaipingHot != null) {
                        localData.kaipingHot = null;
                        clearHotOpenScreenData();
                        openScreenThermalVersionChanged = true;
                    }
                    if(netData.chaping == null && localData.chaping != null) {
                        localData.chaping = null;
                        clearInsertScreenData();
                        insertScreenVersionChanged = true;
                    }

                    // 从网络最新数据中获取各项数据的版本
                    if(openScreenVersionChanged) {
                        // Example: snapshot insert version 4 and response version 5 replace
                        // chaping and store 5. For a section dropped above, this copies null and
                        // skips the version write.
                        localData.kaiping = netData.kaiping;
                        if (netData.kaiping != null) {
                            PreferenceUtils.putInt(Browser.getApplication(), "open_screen_version", netData.kaiping.version);
                        }
                    }
                    if(openScreenThermalVersionChanged) {
                        localData.kaipingHot = netData.kaipingHot;
                        if (netData.kaipingHot != null) {
                            PreferenceUtils.putInt(Browser.getApplication(), "hot_open_screen_version", netData.kaipingHot.version);
                        }
                    }
                    if(insertScreenVersionChanged) {
                        localData.chaping = netData.chaping;
                        if (netData.chaping != null) {
                            PreferenceUtils.putInt(Browser.getApplication(), "ad_insert_version", netData.chaping.version);
                        }
                    }

                    // 只要有一项有变化就整体保存
                    if(openScreenVersionChanged || insertScreenVersionChanged || openScreenThermalVersionChanged) {
                        // Saves the merged local object rather than netData, so sections with
                        // unchanged versions keep their local content.
                        OpenScreenAdManager.getInstance().saveAdData(localData, true);
                    }
                }
            } else {
                // 如果网络数据为空直接清空之前所有缓存的广告数据
                resetAllCaches();
            }
        }
    }
}
