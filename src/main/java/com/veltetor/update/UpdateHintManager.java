/*
 * Holds one shared Observable that, when the banner is marked shown, stores setting_hint as false
 * and then notifies every observer.
 */
package com.veltetor.update;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.Observable;

/**
 * 升级提示状态：设置页的升级横幅展示过后，设置入口的提示（WebConfig 的 setting_hint）已看过，
 * 通知观察者（底部导航、我的页面、设置页）刷新红点
 */
public class UpdateHintManager extends Observable {
    private static UpdateHintManager instance;

    private UpdateHintManager() {
    }

    public static synchronized UpdateHintManager getInstance() {
        if (instance == null) {
            instance = new UpdateHintManager();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            // Old observers are removed, so a fresh instance after a reset has none.
            instance.deleteObservers();
        }
        instance = null;
    }

    public void markBannerShown() {
        // The value is stored before notifying, so observers that read setting_hint see false.
        PreferenceUtils.putBoolean(Browser.getApplication(), "setting_hint", false);
        setChanged();
        notifyObservers();
    }
}
