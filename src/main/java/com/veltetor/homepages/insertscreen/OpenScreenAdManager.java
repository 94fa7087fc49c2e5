/*
 * Keeps the operations ad configuration for the open, hot-start and insert screens in preferences
 * and fetches its images into one cache folder per kind. saveAdData filters each kind's rules on a
 * background thread, stores the whole object as JSON under open_screen_ad_data, and can clear and
 * re-download every image. getAdData and getHotStartAdData read that JSON back and differ only in
 * the stats they report on failure. downloadFile writes to a .tmp name and renames the file on
 * success, so a partly written file never takes the final name.
 */
package com.veltetor.homepages.insertscreen;

import android.text.TextUtils;

import com.network.http.HttpClient;
import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.openscreenhot.HotOpenAdSelector;
import com.veltetor.utils.PathUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

public class OpenScreenAdManager {

    private static OpenScreenAdManager instance;
    public interface OnAdReadyListener {
        void onReady();
    }
    private OnAdReadyListener listener;

    private OpenScreenAdManager() {
    }

    public static OpenScreenAdManager getInstance() {
        if (instance == null) {
            instance = new OpenScreenAdManager();
        }
        return instance;
    }

    /**
     * Returns at once, because the filtering, saving and downloads run on a new thread; a
     * getAdData call made right after can still read the previous JSON.
     */
    void saveAdData(final OperationADNetData data, final boolean downloadImage) {
        if (data == null) return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (data != null && data.kaiping != null
                            && data.kaiping.rules != null) {
                        // Each rules list is replaced by its filtered result before serialising,
                        // so the stored JSON holds only the rules those selectors return.
                        data.kaiping.rules = com.veltetor.homepages.openscreen.OpenScreenAdManager
                                .filterValidRules(data);
                    }

                    if (data != null && data.kaipingHot != null
                            && data.kaipingHot.rules != null) {
                        data.kaipingHot.rules = HotOpenAdSelector
                                .filterRulesByType(data);
                    }

                    if (data != null && data.chaping != null
                            && data.chaping.rules != null) {
                        data.chaping.rules = InsertScreenAdManager.getInstance()
                                .getSupportedRules(data);
                    }

                    PreferenceUtils.putString(Browser.getApplication(), "open_screen_ad_data", JSON.toJSONString(data));
                    if (downloadImage) {
                        // Only the insert-screen kind passes true, which is the flag that lets a
                        // finished download call the ready listener.
                        deleteAdImages(data.kaiping, PathUtils.CachePaths.getScreenPath(), false);
                        deleteAdImages(data.kaipingHot, PathUtils.CachePaths.getHotOpenScreenPath(), false);
                        deleteAdImages(data.chaping, PathUtils.CachePaths.getAdInsertPath(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void downloadFile(String url, final String path, final boolean isVideoAd) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        // For example, if FileUtils2.getFileName(url) gives a.gif, the download is written to
        // a.gif.tmp inside path.
        final String filename = FileUtils2.getFileName(url) + ".tmp";
        HttpClient.download(url, new FileCallback(path, filename) {

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                if (file == null) {
                    return;
                }
                String filePath = file.getPath();
                // Stripping the four characters of .tmp turns a.gif.tmp back into a.gif.
                if (filePath.endsWith(".tmp")) {
                    File dstFile = new File(filePath.substring(0,
                            filePath.length() -4));
                    file.renameTo(dstFile);
                    // The listener fires only for insert-screen downloads, only when one is
                    // registered, and never on the first launch.
                    if(listener != null&&isVideoAd && !Browser.isFirstLaunch()){
                        listener.onReady();
                    }
                } else {
                    // A result without the .tmp suffix is removed by the requested temporary name.
                    FileUtils2.deleteFile(path + filename);
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // Removes any partial .tmp file; path and filename are joined directly, so path
                // must end with a separator to address the file.
                FileUtils2.deleteFile(path + filename);
            }
        });
    }

    void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        FileUtils2.deleteFile(path);
    }

    public OperationADNetData getAdData(){
        // Returns null when nothing was saved or the JSON fails to parse; NoSuchFieldError is
        // caught along with exceptions, and each failure reports a stats event.
        String result = PreferenceUtils.getString(Browser.getApplication(), "open_screen_ad_data", null);
        if (TextUtils.isEmpty(result)){
            StatsReporter.reportEvent(new String[]{});
            return null;
        }
        OperationADNetData data = null;
        try {
            data = JSON.parseObject(result,OperationADNetData.class);
        }catch ( Exception | NoSuchFieldError e){
            e.printStackTrace();
            StatsReporter.reportEvent(new String[]{});
        }
        return data;
    }

    public OperationADNetData getHotStartAdData(){
        String result = PreferenceUtils.getString(Browser.getApplication(), "open_screen_ad_data", null);
        if (TextUtils.isEmpty(result)){
            StatsReporter.reportEventWithKey(new String[]{"kaiping_hotstart_adrulefile_false"});
            return null;
        }
        OperationADNetData data = null;
        try {
            data = JSON.parseObject(result,OperationADNetData.class);
        }catch ( Exception | NoSuchFieldError e){
            e.printStackTrace();
            StatsReporter.reportEventWithKey(new String[]{"kaiping_hotstart_adrulecontent_false"});
        }
        return data;
    }

    // Clears the cache path, then downloads every image of the bean into it again.
    private void deleteAdImages(OperationADNetData.AdBean adBean, String path, boolean isVideoAd) {
        if (TextUtils.isEmpty(path)){
            return;
        }

        deleteFile(path);
        // A null bean or a null data list still leaves the folder cleared, with nothing downloaded
        // again.
        if (adBean != null) {
            if (adBean.data != null) {
                for (OperationADNetData.AdBean.OperationDataBean dataBean : adBean.data) {
                    downloadFile(dataBean.img, path, isVideoAd);
                }
            }
        }
    }

}
