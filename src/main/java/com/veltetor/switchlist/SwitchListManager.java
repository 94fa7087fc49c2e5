/*
 * Static access point for the server switches. The bean is cached in memory, either installed by
 * the loader or read lazily from the key-value store under switch_list. The speech and engine
 * flags are separate cached booleans that stay true until loadSettings copies them from
 * preferences.
 */
package com.veltetor.switchlist;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.kvstore.KVStoreManager;

public class SwitchListManager {

    private static SwitchListBean switchList;

    private static boolean speechSearchEnabled = true;
    private static boolean baiduSearchEnabled = true;

    /**
     * Defaults to on when no list is available, unlike the equipment permission check, which
     * defaults to off.
     */
    public static boolean isNotificationBarOn() {
        return getSwitchList() == null
                || getSwitchList().data == null
                || getSwitchList().data.notificationBarSwitch == 1;
    }

    public static boolean isEquipmentPermissionOn() {
        return getSwitchList() != null
                && getSwitchList().data != null
                && getSwitchList().data.equipmentPermissionSwitch == 1;
    }

    /**
     * 是否启用语音搜索
     */
    public static boolean canUseSpeechSearch() {
        return speechSearchEnabled;
    }

    //默认使用百度
    public static boolean useBaiduSearch() {
        return baiduSearchEnabled;
    }

    /**
     * Null is ignored, so a cached list is never cleared here.
     */
    public static void setSwitchList(SwitchListBean switchList) {
        if (switchList != null) {
            SwitchListManager.switchList = switchList;
        }
    }

    //从SP中读取上次保存的语音搜索设置
    public static void loadSettings() {
        // Missing keys read as 1, so both flags stay on.
        speechSearchEnabled = PreferenceUtils.getInt(Browser.getApplication(), "sp_can_use_speech_search",1) == 1;
        baiduSearchEnabled = PreferenceUtils.getInt(Browser.getApplication(), "sp_use_baidu_search", 1) == 1;
    }

    /**
     * While nothing is cached, each call re-reads the store. A missing, empty or unparsable value
     * returns null and is tried again on the next call.
     */
    public static SwitchListBean getSwitchList() {
        if(switchList == null) {
            KVStoreEntity kvEntity = KVStoreManager.getInstance().findByKey("switch_list");
            if(kvEntity != null) {
                String valueString = kvEntity.getValue();
                if(!TextUtils.isEmpty(valueString)) {
                    try {
                        switchList = JSON.parseObject(valueString, SwitchListBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return switchList;
    }
    /**
     * Returns 0 when the preference was never written.
     */
    public static int getHotSearchVersion()
    {
        return PreferenceUtils.getInt(Browser.getApplication(), "sp_hot_search_version", 0);
    }
}
