package com.veltetor.update;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.Observable;

/**
 * 升级提示状态：设置页的升级横幅展示过后通知观察者（底部导航、我的页面、设置页）刷新提示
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
            instance.deleteObservers();
        }
        instance = null;
    }

    public void markBannerShown() {
        PreferenceUtils.putBoolean(Browser.getApplication(), "update_banner_shown", true);
        setChanged();
        notifyObservers();
    }
}
