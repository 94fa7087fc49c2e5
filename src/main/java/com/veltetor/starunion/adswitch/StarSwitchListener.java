/*
 * Callback that StarSwitchManager.notifyListeners invokes after new switch data is saved.
 */
package com.veltetor.starunion.adswitch;

/**
 * 开关数据更新后的回调
 */
public interface StarSwitchListener {
    void update();
}
