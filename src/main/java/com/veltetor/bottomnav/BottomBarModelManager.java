/*
 * Keeps one process-wide bottom-bar model, held in a static field and also stored as JSON in
 * preferences under one key. Reads go through getCurrentModel, which falls back first to the
 * stored JSON and then to the default channel config, and caches whichever it finds. refreshModel
 * chooses between two paths. A full replacement goes through applyModel, which caches the model,
 * saves it and posts a BottomBarEvent. A lighter mergeSuperScripts only copies changed
 * superscripts and posts one script event per changed item. replaceItem swaps one cached item,
 * matched by jumpType, and saves the result.
 */
package com.veltetor.bottomnav;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.DefaultConfigs;
import com.veltetor.base.statistics.Statistics;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.bottomnav.model.BottomBarEvent;
import com.veltetor.bottomnav.model.BottomBarModel;

import java.util.List;

public class BottomBarModelManager {
    /**
     * Shared by every static method. It is null until the first load or apply, and stays null if
     * neither preferences nor the default config yield a non-empty model.
     */
    private static BottomBarModel cachedModel;

    @WorkerThread
    public static void refreshModel(BottomBarModel newModel) {
        // Null or empty input is dropped silently, leaving the current model and the stored JSON
        // as they are. An invalid list is dropped too, but is counted in statistics.
        if (newModel == null ||
                newModel.data == null || newModel.data.isEmpty()) {
            return;
        }
        if (!BottomBarModel.checkValid(newModel.data)) {
            Statistics.onEvent(new String[]{"dev_bottomTab_data_unValid"});
            return;
        }
        // This call may load from preferences or defaults and fill cachedModel as a side effect.
        // With no current model, the new one is applied whole. When isBottomBarModeChange reports
        // a change, the new model replaces the old one. Otherwise only superscripts are merged
        // into the existing model.
        BottomBarModel currentModel = getCurrentModel();
        if (currentModel != null) {
            if (BottomBarModel.isBottomBarModeChange(newModel, currentModel)) {
                applyModel(newModel);
            } else {
                mergeSuperScripts(currentModel, newModel);
            }

        } else {
            applyModel(newModel);
        }

    }

    public static void applyModel(BottomBarModel model) {
        // The cache is set first, so any getBottomItems call made while handling the event already
        // returns the new list.
        cachedModel = model;
        saveModelToPrefs(model);
        BusProvider.getInstance().post(new BottomBarEvent());
    }

    /**
     * 如果比较有变化，则通知刷新
     */
    public static void mergeSuperScripts(BottomBarModel currentModel, BottomBarModel newModel) {
        // Items are paired by position: item i of the new model is compared with item i of the
        // current one. A changed superscript is copied onto the current item in place, and the
        // item's other fields are kept. No BottomBarEvent is posted here; each changed item gets
        // its own script event instead.
        boolean needSave = false;
        for (int i=0; i< newModel.data.size(); i++) {
            BottomBarModel.BottomItemData newData = newModel.data.get(i);
            BottomBarModel.BottomItemData currentData = currentModel.data.get(i);
            if (currentData != null && newData != null) {
                if (newData.isScriptChange(currentData.superScript)) {
                    postScriptChange(newData); //如果超标有更新，则发送更新通知
                    currentData.superScript = newData.superScript;
                    needSave = true;
                }
            }
        }
        if (needSave) {
            // Saves cachedModel, which is the same object as currentModel here, because
            // getCurrentModel either returned the cache or just filled it.
            saveModelToPrefs(cachedModel);
        }
    }

    private static void postScriptChange(BottomBarModel.BottomItemData data) {
        BottomBarScriptEvent event = new BottomBarScriptEvent(1, data);
        BusProvider.getInstance().post(event);
    }

    public static List<BottomBarModel.BottomItemData> getBottomItems() {
        BottomBarModel model = getCurrentModel();
        // Returns the model's own list, so a caller that edits it changes the cached model.
        // Returns null when no model could be loaded.
        return model != null ? model.data : null;
    }

    private static BottomBarModel getCurrentModel() {
        return cachedModel != null ? cachedModel : loadModel();
    }

    private static BottomBarModel loadModel() {
        BottomBarModel ret = null;
        BottomBarModel config = readModelFromPrefs();

        // A stored model whose list is missing or empty counts as absent, and the default config
        // is used instead.
        if (config == null || config.data == null || config.data.isEmpty()) {
            ret = loadDefaultModel();
        } else {
            ret = config;
        }
        // A null result is cached too, which leaves the next call free to try loading again.
        cachedModel = ret;
        return ret;
    }


    private static BottomBarModel loadDefaultModel() {
        BottomBarModel ret = null;
        try {
            // A parse failure is logged and gives null. A default config with no items also gives
            // null.
            BottomBarModel defaultConfig = JSON.parseObject(DefaultConfigs.getNavChannels(), BottomBarModel.class);
            if (defaultConfig != null && defaultConfig.data != null && !defaultConfig.data.isEmpty()) {
                ret = defaultConfig;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void replaceItem(BottomBarModel.BottomItemData data) {
        // Works only on a model that is already cached; it never loads one.
        if (cachedModel == null || cachedModel.data.isEmpty()) return;
        int targetIndex = -1;
        // Replaces only the first item whose jumpType matches. When nothing matches, nothing is
        // changed or saved. No event is posted either way.
        for (BottomBarModel.BottomItemData itemData : cachedModel.data) {
            if (itemData != null && itemData.jumpType == data.jumpType) {
                targetIndex = cachedModel.data.indexOf(itemData);
                break;
            }
        }
        if (targetIndex >= 0) {
            cachedModel.data.set(targetIndex, data);
            saveModelToPrefs(cachedModel);
        }
    }

    private static void saveModelToPrefs(BottomBarModel model) {
        try {
            if (model != null) {
                String json = JSON.toJSONString(model);
                // Empty serialised output is not written, so the previously stored JSON stays in
                // place.
                if (!TextUtils.isEmpty(json)) {
                    PreferenceUtils.putString(Browser.getApplication(), "sp_nav_tab_model", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static BottomBarModel readModelFromPrefs() {
        BottomBarModel ret = null;
        try {
            String json = PreferenceUtils.getString(Browser.getApplication(), "sp_nav_tab_model", "");
            // Any read or parse exception is logged and yields null, which loadModel treats the
            // same as an empty store.
            ret = JSON.parseObject(json, BottomBarModel.class);
            if (ret == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
